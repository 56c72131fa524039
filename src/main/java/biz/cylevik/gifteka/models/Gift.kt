/*
 * Holds a gift's data and moves it through an Android Parcel. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Nullable numbers and enum codes are written as an int presence flag and then the value,
 * so a null comes back as null.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.users.User

data class Gift(val id: Int,
                var title: String?,
                var description: String?,
                var price: Double?,
                var url: String?,
                var reserved: ReserveState?,
                var image: Image?,
                var user: User?,
				val currency: Currency?,
				val type: GiftType?
) : Parcelable {
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		with(dest) {
			writeInt(id)
			writeString(title)
			writeString(description)
			// Nullable values are written as a presence flag followed by the value
			val price = this@Gift.price
			if (price == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeDouble(price)
			}
			writeString(url)
			// ReserveState, Currency and GiftType are stored as their int codes and rebuilt by
			// their own parse functions when read.
			val reservedValue = reserved?.value
			if (reservedValue == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(reservedValue)
			}
			// writeParcelable records a null itself, so these fields need no presence flag.
			writeParcelable(image, flags)
			writeParcelable(user, flags)
			val currencyId = currency?.id
			if (currencyId == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(currencyId)
			}
			val typeValue = type?.value
			if (typeValue == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(typeValue)
			}
		}
	}

	/**
	 * Every read must match the write order above. A flag of 0 gives null; any other flag means
	 * the next value is read.
	 */
	protected constructor(from: Parcel) : this(
			id = from.readInt(),
			title = from.readString(),
			description = from.readString(),
			price = if (from.readInt() != 0) from.readDouble() else null,
			url = from.readString(),
			reserved = ReserveState.parse(if (from.readInt() != 0) from.readInt() else null),
			image = from.readParcelable(Image::class.java.classLoader),
			user = from.readParcelable(User::class.java.classLoader),
			currency = Currency.parse(if (from.readInt() != 0) from.readInt() else null),
			type = GiftType.parse(if (from.readInt() != 0) from.readInt() else null)
	)

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Gift> = object : Parcelable.Creator<Gift> {
			override fun createFromParcel(source: Parcel): Gift = Gift(source)
			override fun newArray(size: Int): Array<Gift?> = arrayOfNulls(size)
		}
	}
}
