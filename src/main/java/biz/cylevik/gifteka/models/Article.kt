/*
 * Holds one feed article and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, ending
 * with a flag int before the optional eventId. CREATOR is the field the platform looks up to
 * rebuild instances and arrays.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.content.Image

data class Article(
    val id: Long,
    val title: String,
    val description: String,
    val publishDate: String,
    val creationDate: String,
    val preview: Image?,
    val adminId: Int,
    val plainText: String?,
    val eventId: Int?
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<Image>(Image::class.java.classLoader),
        source.readInt(),
        source.readString(),
        // a non-zero flag precedes a present eventId
        if (source.readInt() != 0) source.readInt() else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(publishDate)
        dest.writeString(creationDate)
        // A null preview is written as a null marker, and readParcelable returns null for it on
        // the way back.
        dest.writeParcelable(preview, flags)
        dest.writeInt(adminId)
        dest.writeString(plainText)
        // For example, eventId 7 writes 1 and then 7, while null writes only 0, so the reader
        // consumes a single int.
        if (eventId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(eventId)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Article> = object : Parcelable.Creator<Article> {
            override fun createFromParcel(source: Parcel): Article = Article(source)

            override fun newArray(size: Int): Array<Article?> = arrayOfNulls(size)
        }
    }
}
