/*
 * Describes one encoded variant of a video: a format number, a processing State and a path. It is
 * made Parcelable so that Video can write it as a typed list.
 */
package biz.cylevik.gifteka.models.content

import android.os.Parcel
import android.os.Parcelable

class VideoInfo(val videoFormat: Int,
                val state: State,
                val path: String) : Parcelable {

    /**
     * State is stored as its integer value, and State.parse turns unknown codes into PROCESSING.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            State.parse(source.readInt()),
            source.readString()
    )

    /**
     * When dest is null, every write is skipped.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int): Unit = with(dest) {
        this?.writeInt(videoFormat)
        this?.writeInt(state.value)
        this?.writeString(path)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = object : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(source: Parcel): VideoInfo = VideoInfo(source)
            override fun newArray(size: Int): Array<VideoInfo?> = arrayOfNulls(size)
        }
    }
}
