/*
 * Holds one wish with editable text fields, a list of visibility ids and an optional image, and
 * makes it Parcelable so CREATOR can rebuild it from what writeToParcel wrote. The companion also
 * turns a visibility id list into display text through Visibility.
 */
package biz.cylevik.gifteka.models.preferences

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.content.Image

data class GiftWish(
    val id: Int,
    var title: String?,
    var description: String?,
    var link: String?,
    var visibility: ArrayList<Int>,
    val image: Image?)
    : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftWish> =
            object : Parcelable.Creator<GiftWish> {
                override fun createFromParcel(source: Parcel) = GiftWish(source)
                override fun newArray(size: Int) = arrayOfNulls<GiftWish>(size)
            }

        /**
         * Maps each id through Visibility.parse and joins the labels with a comma and space; ids
         * that parse to null add no label, and an empty list gives an empty string.
         */
        fun constructVisibilitiesText(visibilities: ArrayList<Int>): String {
            val builder = StringBuilder()
            visibilities.forEach { value: Int ->
                if (builder.isNotEmpty()) builder.append(", ")
                Visibility.parse(value)?.let { builder.append(it) }
            }
            return builder.toString()
        }
    }

    /**
     * The visibility list comes back as a raw list and is cast unchecked to ArrayList<Int>; reads
     * follow writeToParcel's order.
     */
    @Suppress("UNCHECKED_CAST")
    protected constructor(from: Parcel) : this(
        from.readInt(),
        from.readString(),
        from.readString(),
        from.readString(),
        from.readArrayList(Image::class.java.classLoader) as ArrayList<Int>,
        from.readParcelable(Image::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(id)
        .also { dest.writeString(title) }
        .also { dest.writeString(description) }
        .also { dest.writeString(link) }
        .also { dest.writeList(visibility) }
        .also { dest.writeParcelable(image, flags) }

    override fun describeContents() = 0
}
