/*
 * Holds a refunded amount, the fee charged on the refund and an optional currency. It parcels the
 * two doubles first and then the currency, using a 0 or 1 presence marker.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency

data class RefundMoney(val amount: Double, val paypalFee: Double, val currency: Currency?) : Parcelable {
    /**
     * Both doubles are read before the currency flag, in the same order writeToParcel wrote them.
     */
    protected constructor(from: Parcel) : this(
        from.readDouble(),
        from.readDouble(),
        from.readInt().let { Currency.parse(if (it != 0) from.readInt() else null) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        dest.writeDouble(paypalFee)
        // A null currency writes only 0. Otherwise it writes 1 and the id, and the constructor
        // reads the id only after a non-zero flag.
        currency?.id.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RefundMoney> = object : Parcelable.Creator<RefundMoney> {
            override fun createFromParcel(source: Parcel): RefundMoney = RefundMoney(source)

            override fun newArray(size: Int): Array<RefundMoney?> = arrayOfNulls(size)
        }
    }
}
