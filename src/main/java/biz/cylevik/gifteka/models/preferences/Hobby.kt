/*
 * Parcelable hobby with two titles and an optional owner id; because a Parcel has no nullable int,
 * userId is written as a flag followed by the value.
 */
package biz.cylevik.gifteka.models.preferences

import android.os.Parcel
import android.os.Parcelable

data class Hobby(val id: Int, val title: String, val titleEn: String, val userId: Int?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hobby> =
            object : Parcelable.Creator<Hobby> {
                override fun createFromParcel(source: Parcel) =
                    Hobby(source)

                override fun newArray(size: Int) = arrayOfNulls<Hobby>(size)
            }
    }

    protected constructor(from: Parcel) : this(id = from.readInt(), title = from.readString(), titleEn = from.readString(),
            userId = if (from.readInt() != 0) from.readInt() else null)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(id)
        .also { dest.writeString(title) }
        .also { dest.writeString(titleEn) }
        .also { if (userId == null) dest.writeInt(0) else dest.writeInt(1).also { dest.writeInt(userId) } }

    override fun describeContents() = 0
}
