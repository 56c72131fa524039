/*
 * Describes a payment destination with an optional linked Event, and parcels it field by field.
 * Unlike Balance, the payment system stays a raw Int here, and the boolean travels as 0 or 1. The
 * nested Event goes through Parcel's own nullable parcelable support rather than a manual marker.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.event.Event

data class Destination(
    val id: Int,
    val paymentSystem: Int,
    val currency: Currency,
    val amount: Double,
    val userId: Int,
    val isDeleted: Boolean,
    val event: Event?
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes. It passes Event's class loader so the
     * nested parcelable can be recreated, and !! throws if the currency id has no match.
     */
    constructor(from: Parcel) : this(
        from.readInt(), from.readInt(),
        Currency.parse(from.readInt())!!, from.readDouble(), from.readInt(),
        from.readInt() != 0, from.readParcelable(Event::class.java.classLoader)
    )

    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(paymentSystem)
        dest.writeInt(currency.id)
        dest.writeDouble(amount)
        dest.writeInt(userId)
        dest.writeInt(if (isDeleted) 1 else 0)
        // Writes a null marker when event is null, and readParcelable then returns null.
        dest.writeParcelable(event, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Destination> = object : Parcelable.Creator<Destination> {
            override fun createFromParcel(source: Parcel): Destination = Destination(source)
            override fun newArray(size: Int): Array<Destination?> = arrayOfNulls(size)
        }
    }
}
