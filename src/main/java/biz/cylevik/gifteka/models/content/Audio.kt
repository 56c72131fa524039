/*
 * Audio content item that takes its id from Content and adds original, mp3 and duration strings,
 * made Parcelable. The Parcel constructor reads the four values in the same order that
 * writeToParcel writes them, and CREATOR builds instances from it.
 */
package biz.cylevik.gifteka.models.content

import android.os.Parcel
import android.os.Parcelable

class Audio(id: Int,
            val original: String,
            val mp3: String,
            val duration: String) : Content(id), Parcelable {

    /**
     * Reordering any read here without changing writeToParcel would shift every later value into
     * the wrong property.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(original)
        writeString(mp3)
        writeString(duration)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(source: Parcel): Audio = Audio(source)
            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}
