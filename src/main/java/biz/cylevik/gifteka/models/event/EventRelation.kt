/*
 * Holds how a user relates to an event and passes it between Android components as a Parcelable.
 * writeToParcel writes two enum ids and then five booleans as 0/1 ints. The Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable

data class EventRelation(
        val inviteType: EventInviteType,
        val participantType: EventUserType,
        val isParticipated: Boolean,
        val isInvited: Boolean,
        val isRequested: Boolean,
        val isSentMoney: Boolean,
        val isReservedGift: Boolean
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. The !! throws if an id matches
     * no enum constant, and any nonzero int counts as true.
     */
    constructor(source: Parcel) : this(
            EventInviteType.parse(source.readInt())!!,
            EventUserType.parse(source.readInt())!!,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0
    )

    val hasInviteAsRecipient
        get() = isInvited && inviteType == EventInviteType.RECIPIENT

    val hasInviteAsParticipant
        get() = isInvited && inviteType == EventInviteType.PARTICIPANT

    override fun describeContents() = 0

    /**
     * Field order here must match the Parcel constructor, because reordering either side shifts
     * every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(inviteType.id)
        dest.writeInt(participantType.id)
        dest.writeInt((if (isParticipated) 1 else 0))
        dest.writeInt((if (isInvited) 1 else 0))
        dest.writeInt((if (isRequested) 1 else 0))
        dest.writeInt((if (isSentMoney) 1 else 0))
        dest.writeInt((if (isReservedGift) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventRelation> = object : Parcelable.Creator<EventRelation> {
            override fun createFromParcel(source: Parcel): EventRelation = EventRelation(source)
            override fun newArray(size: Int): Array<EventRelation?> = arrayOfNulls(size)
        }
    }
}
