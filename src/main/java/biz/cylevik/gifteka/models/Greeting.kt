/*
 * Holds a greeting with its creator, date, text, link and optional image, video or audio, and
 * moves it through an Android Parcel. The secondary constructor, which CREATOR calls, reads the
 * fields in exactly the order that writeToParcel writes them.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.models.content.Audio
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.content.Video
import biz.cylevik.gifteka.models.users.User

data class Greeting(val id: Int,
                    val creator: User?,
                    val date: String,
                    val text: String?,
                    val url: String?,
                    val photo: Image?,
                    val file: Video?,
                    val sound: Audio?,
                    val contentType: ContentType?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Greeting> = object : Parcelable.Creator<Greeting> {
            override fun createFromParcel(source: Parcel): Greeting = Greeting(source)
            override fun newArray(size: Int): Array<Greeting?> = arrayOfNulls(size)
        }
    }

    /**
     * Reordering either this list or the writes below shifts every later field and corrupts the
     * result.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readParcelable<User>(User::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable<Image>(Image::class.java.classLoader),
            source.readParcelable<Video>(Video::class.java.classLoader),
            source.readParcelable<Audio>(Audio::class.java.classLoader),
            ContentType.parse(source.readInt())
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeParcelable(creator, flags)
        writeString(date)
        writeString(text)
        writeString(url)
        writeParcelable(photo, flags)
        writeParcelable(file, flags)
        writeParcelable(sound, flags)
        // Unlike Gift, there is no presence flag here. A missing content type is written as -1,
        // and on reading that int goes straight to ContentType.parse.
        writeInt(contentType?.value ?: -1)

        // Makes the with block, and so this expression-bodied override, evaluate to Unit.
        Unit
    }
}
