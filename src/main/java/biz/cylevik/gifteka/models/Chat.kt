/*
 * Carries a chat's id, last message id and participant count, and flattens them into a Parcel so
 * they can pass between Android components. The Parcel constructor must mirror writeToParcel's
 * order: the id first, then a flag and a value for each optional field.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

data class Chat(
    val id: Int,
    val lastMessageId: Long?,
    val participantsCount: Int?
) : Parcelable {

    // each nullable value is preceded by a non-zero flag when present
    protected constructor(from: Parcel) : this(
        from.readInt(),
        if (from.readInt() != 0) from.readLong() else null,
        if (from.readInt() != 0) from.readInt() else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // For example, a null lastMessageId and a participantsCount of 3 write id, 0, 1, 3; the
        // reader sees the 0 and goes straight to the next flag.
        if (lastMessageId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastMessageId)
        }
        if (participantsCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(participantsCount)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Chat> = object : Parcelable.Creator<Chat> {
            override fun createFromParcel(source: Parcel): Chat = Chat(source)

            override fun newArray(size: Int): Array<Chat?> = arrayOfNulls(size)
        }
    }
}
