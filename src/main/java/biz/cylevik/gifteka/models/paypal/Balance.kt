/*
 * Pairs a payment system and a currency with a mutable amount under a numeric id. It parcels all
 * four fields with no null markers, because none of them may be null.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency

data class Balance(
    val id: Long,
    val paymentSystem: PaymentSystem,
    val currency: Currency,
    var amount: Double
) : Parcelable{
    /**
     * The !! assertions throw if either stored code fails to map back to an enum constant. For
     * example, PaymentSystem.parse(7) finds no match and returns null.
     */
    protected constructor(from: Parcel) : this(
        from.readLong(),
        PaymentSystem.parse(from.readInt())!!,
        Currency.parse(from.readInt())!!,
        from.readDouble()
    )

    /**
     * The field order is id, system code, currency id, amount, and it must match the constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(paymentSystem.value)
        dest.writeInt(currency.id)
        dest.writeDouble(amount)
    }

    override fun describeContents(): Int  = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Balance> = object : Parcelable.Creator<Balance> {
            override fun createFromParcel(source: Parcel): Balance = Balance(source)

            override fun newArray(size: Int): Array<Balance?> = arrayOfNulls(size)
        }
    }

}
