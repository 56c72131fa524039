/*
 * Describes one balance operation and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. Direction, state and both currencies travel as int codes and are turned
 * back into values by their parse functions.
 */
package biz.cylevik.gifteka.models.paypal

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.Currency

import com.gifteka.R

/**
 * Operation model
 */
data class Transaction(
        val id: String, val direction: TransactionDirection,
        val transactionDate: String, val destination: Destination?, val source: Destination?,
        val state: TransactionState, val destinationCurrency: Currency, val sourceCurrency: Currency,
        val sourceAmount: Double, val destinationAmount: Double
) : Parcelable {

    /**
     * The !! makes an unrecognised direction, state or currency code throw instead of producing a
     * null field.
     */
    constructor(from: Parcel) : this(
            from.readString(), TransactionDirection.parse(from.readInt())!!,
            from.readString(), from.readParcelable(Destination::class.java.classLoader),
            from.readParcelable(Destination::class.java.classLoader),
            TransactionState.parse(from.readInt())!!, Currency.parse(from.readInt())!!,
            Currency.parse(from.readInt())!!, from.readDouble(), from.readDouble()
    )

    /**
     * Picks a localized label by direction. The two event-to-user cases insert the source event's
     * title, and user-to-event inserts the destination event's title. A missing endpoint or event
     * gives an empty title, and the payment-system cases take no argument. Because when is used as
     * an expression, a new direction needs a branch here.
     */
    fun createDirectionText(): String {
        return when (direction) {
            TransactionDirection.EVENT_TO_USER_MASTER ->
                MainApp.instance.getString(R.string.transaction_direction_event_to_user_master, source?.event?.title ?: "")
            TransactionDirection.EVENT_TO_USER ->
                MainApp.instance.getString(R.string.transaction_direction_event_to_user, source?.event?.title ?: "")
            TransactionDirection.USER_TO_EVENT ->
                MainApp.instance.getString(R.string.transaction_direction_user_to_event, destination?.event?.title ?: "")
            TransactionDirection.PAYMENT_SYSTEM_TO_USER ->
                MainApp.instance.getString(R.string.transaction_direction_payment_system_to_user)
            TransactionDirection.USER_TO_PAYMENT_SYSTEM ->
                MainApp.instance.getString(R.string.transaction_direction_user_to_payment_system)
        }
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Enums are stored by their value field, not by ordinal, so reordering constants keeps old
        // parcels readable.
        dest.writeInt(direction.value)
        dest.writeString(transactionDate)
        dest.writeParcelable(destination, flags)
        dest.writeParcelable(source, flags)
        dest.writeInt(state.value)
        dest.writeInt(destinationCurrency.id)
        dest.writeInt(sourceCurrency.id)
        dest.writeDouble(sourceAmount)
        dest.writeDouble(destinationAmount)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Transaction> = object : Parcelable.Creator<Transaction> {
            override fun createFromParcel(source: Parcel): Transaction = Transaction(source)
            override fun newArray(size: Int): Array<Transaction?> = arrayOfNulls(size)
        }
    }
}
