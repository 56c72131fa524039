/*
 * Video content item with an original path, a list of encoded formats, a duration and a preview
 * Image, made Parcelable. formats is written as a typed list and the preview as a nested
 * Parcelable, and both are read back in the same order.
 */
package biz.cylevik.gifteka.models.content

import android.os.Parcel
import android.os.Parcelable

class Video(id: Int,
            val original: String,
            val formats: MutableList<VideoInfo>,
            val duration: String,
            val preview: Image) : Content(id), Parcelable {

    /**
     * Sorts formats in place by ascending videoFormat, then returns the path of the first READY
     * entry. For example, format 2 READY and format 1 PROCESSING give format 2's path. With no
     * READY entry, original is returned. Reading this property reorders formats.
     */
    val bestVideoFormatPath: String
    get() {
        formats.sortBy { it.videoFormat }
        val result = formats.filter { it.state == State.READY }
        return if (result.isEmpty()) original else result[0].path
    }

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.createTypedArrayList(VideoInfo.CREATOR),
            source.readString(),
            source.readParcelable<Image>(Image::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(original)
        writeTypedList(formats)
        writeString(duration)
        writeParcelable(preview, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video = Video(source)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
