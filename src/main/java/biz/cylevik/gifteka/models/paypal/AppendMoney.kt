/*
 * Holds an amount, an optional currency and an approval URL, and flattens them to an Android
 * Parcel. The constructor reads the fields back in the same order that writeToParcel writes them.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency

data class AppendMoney(val amount: Double, val currency: Currency?, val approveUrl: String) : Parcelable {
    /**
     * Reads a presence flag first and reads a currency id only when that flag is non-zero,
     * mirroring the 0 or 1 marker written in writeToParcel.
     */
    protected constructor(from: Parcel) : this(
        from.readDouble(),
        from.readInt().let { Currency.parse(if (it != 0) from.readInt() else null) },
        from.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        // A null currency writes only 0. Otherwise it writes 1 followed by the id, for example 1
        // then 5, so the reader knows whether an id follows.
        currency?.id.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        dest.writeString(approveUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppendMoney> = object : Parcelable.Creator<AppendMoney> {
            override fun createFromParcel(source: Parcel): AppendMoney = AppendMoney(source)

            override fun newArray(size: Int): Array<AppendMoney?> = arrayOfNulls(size)
        }
    }
}
