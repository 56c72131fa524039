/*
 * Builds the form field map that DraftEventService's create and edit calls accept. A caller fills
 * the core fields through the main constructor, then may add media ids, monetary settings and
 * participants with the put helpers before handing the map to Retrofit. Because the class is
 * itself a HashMap, each put writes straight into the request body, and a later put with the same
 * key replaces the earlier value.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.users.User

import java.util.ArrayList

open class EventCreateRequest : HashMap<String, Any> {

    constructor() : super()

    constructor(
        eventDate: String?,
        title: String,
        description: String,
        recipientId: Int?,
        eventType: EventType,
        isSurprise: Boolean,
        isVisibleToEveryone: Boolean,
        isRequiredInvitation: Boolean,
        isDirectChipIn: Boolean,
        payPalAccount: String?,
        venmoAccount: String?
    ) : this() {
        // Optional values are put only when they are non-null, because Retrofit's @FieldMap
        // rejects null entries.
        if (eventDate != null) {
            put("EventDate", eventDate)
        }
        put("Title", title)
        put("Description", description)
        if (recipientId != null) {
            put("RecipientId", recipientId)
        }
        put("Type", eventType.value)
        put("IsSurprise", isSurprise)
        put("IsVisibleToEveryone", isVisibleToEveryone)
        put("IsRequiredInvitation", isRequiredInvitation)
        put("IsDirectChipIn", isDirectChipIn)
        if (payPalAccount != null) {
            put("PayPalAccount", payPalAccount)
        }
        if (venmoAccount != null) {
            put("VenmoAccount", venmoAccount)
        }
    }

    /**
     * Copies every entry of an existing map as it is.
     */
    constructor(hashMap: HashMap<String, Any>): this() {
        putAll(hashMap)
    }

    fun putImageId(imageId: Int) {
        put("ImageId", imageId)
    }

    fun putVideoId(videoId: Int) {
        put("VideoId", videoId)
    }

    fun putSoundId(soundId: Int) {
        put("SoundId", soundId)
    }

    /**
     * Writes four keys under a dotted prefix; for example, the sum goes out as
     * MonetaryEventSettings.Summ.
     */
    fun putMonetaryEventSettings(monetaryEventSettings: MonetaryEventSettingsResponse) {
        put("${PREFIX_MONETARY_EVENT_SETTINGS}Summ", monetaryEventSettings.summ)
        put("${PREFIX_MONETARY_EVENT_SETTINGS}Comment", monetaryEventSettings.comment)
        put(
            "${PREFIX_MONETARY_EVENT_SETTINGS}IsHideSumm",
            monetaryEventSettings.isHideSumm
        )
        put(
            "${PREFIX_MONETARY_EVENT_SETTINGS}IsMoneyWillReturn",
            monetaryEventSettings.isMoneyWillReturn
        )
    }

    /**
     * Sends the ids as indexed fields: for users A and B this puts userId[0] and userId[1], and an
     * empty list adds nothing.
     */
    fun putParticipants(users: ArrayList<User>) {
        for (i in users.indices) {
            put("userId[$i]", users[i].id)
        }
    }

    companion object {

        private const val PREFIX_MONETARY_EVENT_SETTINGS = "MonetaryEventSettings."
    }

}
