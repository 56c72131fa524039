/*
 * Holds one event's data and derives flags for the signed-in user's role in it and for which
 * actions (edit, cancel, archive or leave) are allowed. Role flags compare the user from
 * AuthManager with the owner and recipient, or read the per-user relation. Action flags combine
 * those roles with the status, the date check and the resolved access level. All derived flags are
 * recomputed on each read. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package biz.cylevik.gifteka.models.event

import android.os.Parcel
import android.os.Parcelable

import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.events.show.AccessLevel

import org.threeten.bp.LocalDateTime

import unnamed.AuthManager
import unnamed.DateFormatting
import unnamed.resolveAccessLevel

data class Event(
    val id: Int,
    val title: String,
    val description: String?,
    val image: Image?,
    val eventDate: String,
    val type: EventType,
    val creationDate: String,
    val currency: Currency?,
    val isInvitationRequired: Boolean,
    val isSurprise: Boolean,
    val recipient: User?,
    val owner: User?,
    val isHidden: Boolean,
    val status: EventStatus,
    val userRelation: EventRelation?,
    val statistics: EventStatistics?,
    val cancelMessage: String?,
    val monetaryEventSettings: MonetaryEventSettings?,
    val isDirectChipIn: Boolean,
    val payPalAccount: String?,
    val venmoAccount: String?
) : Parcelable {

    /**
     * True once the current local time is past the parsed event date, so an instance that is kept
     * around can change from false to true.
     */
    val isCompleted: Boolean
        get() = LocalDateTime.now().isAfter(DateFormatting.parseToZone(eventDate))

    val isMeInvolvedIn: Boolean
        get() = isRecipient || isOwner || isParticipant

    /**
     * The !! throws when AuthManager has no current user, and a null recipient never matches.
     */
    val isRecipient: Boolean
        get() = AuthManager.getCurrentUser()!!.id == recipient?.id

    val isOwner: Boolean
        get() = AuthManager.getCurrentUser()!!.id == owner?.id

    /**
     * A missing relation counts as false, here and in the three flags below.
     */
    val isParticipant: Boolean
        get() = userRelation?.isParticipated ?: false

    val hasInviteAsRecipient: Boolean
        get() = userRelation?.hasInviteAsRecipient ?: false

    val hasInviteAsParticipant: Boolean
        get() = userRelation?.hasInviteAsParticipant ?: false

    val hasRequestToParticipate: Boolean
        get() = userRelation?.isRequested ?: false

    /**
     * Because && binds tighter than ||, the date check applies only to ACTIVE. With FULL access,
     * anyone can edit a REJECTED event even after its date, but only the owner can edit an
     * AWAITING one.
     */
    val canEdit: Boolean
        get() = resolveAccessLevel() == AccessLevel.FULL
                && ((status == EventStatus.AWAITING && isOwner) || status == EventStatus.REJECTED || status == EventStatus.ACTIVE && !isCompleted)

    val canCancel: Boolean
        get() = !isCompleted
                && resolveAccessLevel() == AccessLevel.FULL
                && status == EventStatus.ACTIVE

    /**
     * Non-owners may archive any non-archived event except an AWAITING one.
     */
    val canArchive: Boolean
        get() = resolveAccessLevel() == AccessLevel.FULL
                && status != EventStatus.ARCHIVED
                && (isOwner || status != EventStatus.AWAITING)

    val canLeave: Boolean
        get() = isParticipant
                && !isOwner
                && !isRecipient

    /**
     * The !! calls throw if a required string is null, or if parse returns null for a stored type
     * or status code.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readParcelable(Image::class.java.classLoader),
        parcel.readString()!!,
        EventType.parse(parcel.readInt())!!,
        parcel.readString()!!,
        // presence flag first, then the currency id if present
        (if (parcel.readInt() != 0) parcel.readInt() else null).let {
            Currency.parse(it)
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readInt() != 0,
        EventStatus.parse(parcel.readInt())!!,
        parcel.readParcelable(EventRelation::class.java.classLoader),
        parcel.readParcelable(EventStatistics::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable(MonetaryEventSettings::class.java.classLoader),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
        parcel.writeString(eventDate)
        parcel.writeInt(type.value)
        parcel.writeString(creationDate)
        // A presence flag comes before the id. Currency id 5 is written as 1 then 5, and a null
        // currency is written as 0 alone.
        currency
            ?.id
            .let {
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                }
            }
        // Booleans are stored as 1 or 0 and read back as != 0.
        parcel.writeInt(if (isInvitationRequired) 1 else 0)
        parcel.writeInt(if (isSurprise) 1 else 0)
        parcel.writeParcelable(recipient, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeInt(if (isHidden) 1 else 0)
        parcel.writeInt(status.value)
        parcel.writeParcelable(userRelation, flags)
        parcel.writeParcelable(statistics, flags)
        parcel.writeString(cancelMessage)
        parcel.writeParcelable(monetaryEventSettings, flags)
        parcel.writeInt(if (isDirectChipIn) 1 else 0)
        parcel.writeString(payPalAccount)
        parcel.writeString(venmoAccount)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event = Event(parcel)

            override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
        }
    }
}
