/*
 * Holds the result of moving balance to a payment system and makes it Parcelable. Each nullable
 * field is written as an int presence flag, 0 for absent and 1 for present, followed by its value.
 * The Parcel constructor reads the flags back in the same order.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.Currency

/**
 * Response of withdraw money from balance to payment system
 */
data class WithdrawMoney(val amount: Double?, val fee: Double?, val currency: Currency?, val completed: Boolean) : Parcelable {

    protected constructor(from: Parcel) : this(
            if (from.readInt() == 0) null else from.readDouble(),
            if (from.readInt() == 0) null else from.readDouble(),
            Currency.parse(if (from.readInt() == 0) null else from.readInt()),
            from.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (amount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(amount)
        }
        if (fee == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(fee)
        }
        // The currency is stored by its int id after a flag. On reading, a 0 flag passes null to
        // Currency.parse.
        currency?.id.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        // The boolean is stored as 1 or 0, and any nonzero int reads back as true.
        dest.writeInt((if (completed) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawMoney> = object : Parcelable.Creator<WithdrawMoney> {
            override fun createFromParcel(source: Parcel): WithdrawMoney {
                return WithdrawMoney(source)
            }

            override fun newArray(size: Int): Array<WithdrawMoney?> {
                return arrayOfNulls(size)
            }
        }
    }
}
