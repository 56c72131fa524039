/*
 * Describes a draft event with its owner, recipient, image, money settings, linked real event and
 * draft state, and converts it to and from an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR sends unparcelling to
 * that constructor.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.users.User

data class DraftEvent(
    val id: Int,
    val title: String,
    val description: String?,
    val eventDate: String?,
    val creationDate: String,
    val type: EventType,
    val isRequiredInvitation: Boolean,
    val isSurprise: Boolean,
    val isHidden: Boolean,
    val recipient: User?,
    val owner: User?,
    val image: Image?,
    val monetaryEventSettings: MonetaryEventSettings?,
    val realEventId: Int?,
    val state: DraftEventStatus
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them. Booleans come back as nonzero ints. A
     * null title or creation date, or an unknown type or state code, makes the !! throw.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readString()!!,
            EventType.parse(source.readInt())!!,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readParcelable<User>(User::class.java.classLoader),
            source.readParcelable<User>(User::class.java.classLoader),
            source.readParcelable<Image>(Image::class.java.classLoader),
            source.readParcelable<MonetaryEventSettings>(MonetaryEventSettings::class.java.classLoader),
            if (source.readInt() != 0) source.readInt() else null,
            DraftEventStatus.parse(source.readInt())!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(eventDate)
        dest.writeString(creationDate)
        // Writes the enum's int code rather than its ordinal, and the constructor maps it back
        // with EventType.parse.
        dest.writeInt(type.value)
        dest.writeInt((if (isRequiredInvitation) 1 else 0))
        dest.writeInt((if (isSurprise) 1 else 0))
        dest.writeInt((if (isHidden) 1 else 0))
        dest.writeParcelable(recipient, flags)
        dest.writeParcelable(owner, flags)
        dest.writeParcelable(image, flags)
        dest.writeParcelable(monetaryEventSettings, flags)
        // A presence flag comes before realEventId because a plain int cannot hold null: 42 is
        // written as 1 then 42, and null as a single 0.
        if (realEventId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(realEventId)
        }
        dest.writeInt(state.value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DraftEvent> = object : Parcelable.Creator<DraftEvent> {
            override fun createFromParcel(source: Parcel): DraftEvent = DraftEvent(source)
            override fun newArray(size: Int): Array<DraftEvent?> = arrayOfNulls(size)
        }
    }
}
