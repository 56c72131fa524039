/*
 * Carries the outcome of approving a payment, in which amount, currency and fee may each be
 * absent. Each nullable field is written as a 0 or 1 marker, followed by its value only when the
 * marker is 1. The Parcel constructor reads the same markers in the same field order.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency

data class ApprovePayment(
    val amount: Double?,
    val currency: Currency?,
    val fee: Double?,
    val completed: Boolean,
    val paymentId: Int
) : Parcelable {
    /**
     * The order here must match writeToParcel exactly. With amount null and fee 2.5, the parcel
     * holds 0, then the currency marker and any id, then 1 and 2.5, so each flag decides whether a
     * value is read.
     */
    protected constructor(from: Parcel) : this(
        from.readInt().let { if (it != 0) from.readDouble() else null },
        from.readInt().let { Currency.parse(if (it != 0) from.readInt() else null) },
        from.readInt().let { if (it != 0) from.readDouble() else null },
        from.readInt() != 0,
        from.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 0 for a missing amount, or 1 and then the double.
        amount.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeDouble(it)
            }
        }

        currency?.id.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }

        // Uses the same marker scheme as amount, so a null fee takes one int and a present fee
        // takes an int plus a double.
        fee.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeDouble(it)
            }
        }
        // Booleans travel as ints, and the constructor turns any non-zero value back into true.
        dest.writeInt(if (completed) 1 else 0)
        dest.writeInt(paymentId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApprovePayment> = object : Parcelable.Creator<ApprovePayment> {
            override fun createFromParcel(source: Parcel): ApprovePayment = ApprovePayment(source)

            override fun newArray(size: Int): Array<ApprovePayment?> = arrayOfNulls(size)
        }
    }
}
