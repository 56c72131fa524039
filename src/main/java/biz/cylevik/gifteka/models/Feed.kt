/*
 * Represents one activity-feed entry, tagged by a FeedTypes value and optionally linking a user,
 * an event or an article, and makes it Parcelable. The write and read sides must list fields in
 * the same order, because the parcel carries no field names.
 */
package biz.cylevik.gifteka.models

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User

data class Feed(val id: Long, val feedType: FeedTypes, val feedDate: String, val user: User?, val event: Event?, val feedTicksUtc: Long, val article: Article?) : Parcelable{
    protected constructor(from: Parcel): this(
        id = from.readLong(),
        feedType = FeedTypes.parse(from.readInt())!!,
        feedDate = from.readString(),
        user = from.readParcelable(User::class.java.classLoader),
        event = from.readParcelable(Event::class.java.classLoader),
        feedTicksUtc = from.readLong(),
        article = from.readParcelable(Article::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // Stores the enum's explicit value rather than its ordinal, so parse can map it back.
        dest.writeInt(feedType.value)
        dest.writeString(feedDate)
        dest.writeParcelable(user, flags)
        dest.writeParcelable(event, flags)
        dest.writeLong(feedTicksUtc)
        dest.writeParcelable(article, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<Feed> {
            override fun createFromParcel(source: Parcel) = Feed(source)

            override fun newArray(size: Int) = Array<Feed?>(size) { null }
        }
    }
}
