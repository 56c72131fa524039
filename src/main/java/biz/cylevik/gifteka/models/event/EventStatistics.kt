/*
 * Carries five optional event counters and parcels them so that null survives the trip. Each
 * counter is written as a presence flag, followed by the value only when it is present. The Parcel
 * constructor reads them back in the same field order.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable

data class EventStatistics(
        val participants: Int?,
        val gifts: Int?,
        val greetings: Int?,
        val messages: Int?,
        val requests: Int?
): Parcelable {
    /**
     * Each argument reads a flag first and reads the value only if the flag is nonzero. For
     * example, a stored 1, 7 gives 7, while a stored 0 gives null and consumes a single int.
     */
    constructor(source: Parcel) : this(
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null
    )

    override fun describeContents() = 0

    /**
     * The order must mirror the constructor: participants, gifts, greetings, messages, then
     * requests.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (participants == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(participants)
        }
        if (gifts == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(gifts)
        }
        if (greetings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(greetings)
        }
        if (messages == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(messages)
        }
        if (requests == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(requests)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventStatistics> = object : Parcelable.Creator<EventStatistics> {
            override fun createFromParcel(source: Parcel): EventStatistics = EventStatistics(source)
            override fun newArray(size: Int): Array<EventStatistics?> = arrayOfNulls(size)
        }
    }
}
