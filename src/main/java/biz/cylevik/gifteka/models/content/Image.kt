/*
 * Image content item that takes its id from Content and adds four path strings: original, small,
 * middle and large. It is made Parcelable: writeToParcel and the Parcel constructor share one
 * field order, and CREATOR rebuilds instances through that constructor.
 */
package biz.cylevik.gifteka.models.content

import android.os.Parcel
import android.os.Parcelable

class Image(id: Int,
            val original: String,
            val small: String,
            val middle: String,
            val large: String) : Content(id), Parcelable {

    /**
     * All four strings have the same type, so a mismatched order would still read without error
     * but would swap the sizes.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(original)
        writeString(small)
        writeString(middle)
        writeString(large)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image = Image(source)
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
