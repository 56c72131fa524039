/*
 * Holds an editable gift draft and flattens it to a Parcel so it can be passed between Android
 * components. Each nullable numeric field is written as a presence flag followed by the value, and
 * the reading constructor consumes fields in exactly the write order.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.content.Image

data class DraftGift(
    val id: Int, var title: String?, var description: String?, var amount: Double?, val currency: Currency?,
    val type: GiftType?, var url: String?, var image: Image?
) : Parcelable {
    protected constructor(from: Parcel): this(
        id = from.readInt(),
        title = from.readString(),
        description = from.readString(),
        amount = if (from.readInt() != 0) from.readDouble() else null,
        currency = Currency.parse(if (from.readInt() != 0) from.readInt() else null),
        type = GiftType.parse(if (from.readInt() != 0) from.readInt() else null),
        url = from.readString(),
        image = from.readParcelable(Image::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(description)
        // Writes 1 and then the value, or only 0, to match the flag checks in the reading
        // constructor.
        if (amount == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(this.amount!!) }
        val currencyIntValue = currency?.id
        if (currencyIntValue == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(currencyIntValue) }
        val typeIntValue = type?.value
        if (typeIntValue == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(typeIntValue) }
        dest.writeString(url)
        dest.writeParcelable(image, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<DraftGift> {
            override fun createFromParcel(source: Parcel) = DraftGift(source)

            override fun newArray(size: Int) = Array<DraftGift?>(size) { null }
        }
    }
}
