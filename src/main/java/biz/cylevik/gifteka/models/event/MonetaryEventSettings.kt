/*
 * Holds settings for a monetary event: a sum and a comment kept as nullable strings, plus two
 * flags. It parcels them as two strings followed by two 0/1 ints.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable

data class MonetaryEventSettings(
        val summ: String?,
        val comment: String?,
        val isHideSumm: Boolean,
        val isMoneyWillReturn: Boolean
) : Parcelable {
    /**
     * Reads in the same order as writeToParcel. readString may return null, which the nullable
     * fields accept, and any nonzero int means true.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt() != 0,
            source.readInt() != 0
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(summ)
        dest.writeString(comment)
        dest.writeInt((if (isHideSumm) 1 else 0))
        dest.writeInt((if (isMoneyWillReturn) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonetaryEventSettings> = object : Parcelable.Creator<MonetaryEventSettings> {
            override fun createFromParcel(source: Parcel): MonetaryEventSettings = MonetaryEventSettings(source)
            override fun newArray(size: Int): Array<MonetaryEventSettings?> = arrayOfNulls(size)
        }
    }
}
