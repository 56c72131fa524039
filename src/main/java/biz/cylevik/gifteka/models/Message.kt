/*
 * Holds a message's id, optional text, date and author User, and makes it Parcelable.
 * writeToParcel writes the fields in the order the Parcel constructor reads them back, and CREATOR
 * wraps that constructor.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.users.User

data class Message(val id: Long,
              val text: String?,
              val date: String,
              val author: User) : Parcelable {

    /**
     * The author is read as a nested Parcelable, using User's class loader to find its CREATOR.
     */
    protected constructor(from: Parcel) : this(
            from.readLong(),
            from.readString(),
            from.readString(),
            from.readParcelable<User>(User::class.java.classLoader))

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(text)
        writeString(date)
        writeParcelable(author, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun createFromParcel(source: Parcel) = Message(source)

            override fun newArray(size: Int) = arrayOfNulls<Message>(size)
        }
    }
}
