/*
 * Pairs an event with the user who sent an invite to it, plus the invite's status and type, and
 * moves them between Android components as a Parcelable.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.users.User

data class EventInvite(
    val id: Int,
    val status: EventInviteStatus,
    val event: Event,
    val sender: User,
    val type: EventInviteType
) : Parcelable {

    /**
     * All fields are required. The !! calls throw if an enum code fails to parse or if the nested
     * event or sender is absent. Reads follow the write order below.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        EventInviteStatus.parse(parcel.readInt())!!,
        parcel.readParcelable(Event::class.java.classLoader)!!,
        parcel.readParcelable(User::class.java.classLoader)!!,
        EventInviteType.parse(parcel.readInt())!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(status.id)
        parcel.writeParcelable(event, flags)
        parcel.writeParcelable(sender, flags)
        parcel.writeInt(type.id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventInvite> = object : Parcelable.Creator<EventInvite> {
            override fun createFromParcel(parcel: Parcel): EventInvite = EventInvite(parcel)

            override fun newArray(size: Int): Array<EventInvite?> = arrayOfNulls(size)
        }
    }

}
