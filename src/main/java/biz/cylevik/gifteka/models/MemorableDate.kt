/*
 * Holds a dated event with a title, an optional description and an optional user id, and makes it
 * Parcelable so it can be passed between Android components. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them, and CREATOR builds instances through
 * that constructor.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable
import org.threeten.bp.LocalDateTime
import unnamed.DateFormatting

data class MemorableDate(val id: Int, val title: String, val description: String?,
                         val date: String, val userId: Int?) : Parcelable {

    /**
     * True once the current local time is later than date as parsed by
     * DateFormatting.parseDateTime; a time equal to date still counts as not archived.
     */
    val isArchived: Boolean
    get() = LocalDateTime.now() > DateFormatting.parseDateTime(date)


    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(description)
        writeString(date)
        if (userId != null) {
            writeInt(1)
            writeInt(userId)
        } else writeInt(0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemorableDate> = object : Parcelable.Creator<MemorableDate> {
            override fun createFromParcel(source: Parcel): MemorableDate = MemorableDate(source)
            override fun newArray(size: Int): Array<MemorableDate?> = arrayOfNulls(size)
        }
    }
}
