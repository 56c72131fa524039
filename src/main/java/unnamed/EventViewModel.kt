/*
 * Wraps either a published Event or a DraftEvent behind one set of getters, so a screen can show
 * either kind. It travels between components as a Parcelable. Each getter reads the event first
 * and falls back to the draft. fromEvent and fromDraftEvent build instances that hold only one of
 * the two.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.event.MonetaryEventSettings
import biz.cylevik.gifteka.models.users.User

data class EventViewModel(
        val event: Event? = null,
        val draftEvent: DraftEvent? = null) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them, event then draft. Changing one
     * order without the other swaps the two types on restore.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<Event>(Event::class.java.classLoader),
            parcel.readParcelable<DraftEvent>(DraftEvent::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(event, flags)
        parcel.writeParcelable(draftEvent, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getId(): Int {
        // Getters that use !! on draftEvent throw when both event and draft are null, while those
        // that use ?. return null instead.
        return event?.id ?: draftEvent!!.id
    }

    fun getTitle(): String? {
        return event?.title ?: draftEvent!!.title
    }


    fun getDescription(): String? {
        return event?.description ?: draftEvent?.description
    }

    fun getType(): EventType {
        return event?.type ?: draftEvent!!.type
    }

    /**
     * True only when the event is absent and a draft is present, so an instance holding both
     * counts as published.
     */
    fun isDraft(): Boolean {
        return event == null && draftEvent != null
    }

    fun getImage(): Image? {
        return event?.image ?: draftEvent?.image
    }

    fun getOwner(): User? {
        return event?.owner ?: draftEvent?.owner
    }

    fun getRecipient(): User? {
        return event?.recipient ?: draftEvent?.recipient
    }

    fun getEventDate(): String? {
        return event?.eventDate ?: draftEvent?.eventDate
    }

    fun isSurprise(): Boolean {
        return event?.isSurprise ?: draftEvent!!.isSurprise
    }

    fun isInvitationRequired(): Boolean {
        // The draft stores this flag under the name isRequiredInvitation, unlike the event's
        // isInvitationRequired.
        return event?.isInvitationRequired ?: draftEvent!!.isRequiredInvitation
    }

    fun getMonetaryEventSettings(): MonetaryEventSettings? {
        return event?.monetaryEventSettings ?: draftEvent?.monetaryEventSettings
    }

    fun isHidden(): Boolean {
        return event?.isHidden ?: draftEvent!!.isHidden
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventViewModel> {
            override fun createFromParcel(parcel: Parcel): EventViewModel {
                return EventViewModel(parcel)
            }

            override fun newArray(size: Int): Array<EventViewModel?> {
                return arrayOfNulls(size)
            }
        }

        fun fromEvent(event: Event): EventViewModel {
            return EventViewModel(event = event)
        }

        fun fromDraftEvent(draftEvent: DraftEvent): EventViewModel {
            return EventViewModel(draftEvent = draftEvent)
        }
    }

    /**
     * Throws when no current user is set. When there is no recipient, the comparison is against
     * null and gives false.
     */
    fun isCurrentUserRecipient(): Boolean {
        return AuthManager.getCurrentUser()!!.id == getRecipient()?.id
    }
}
