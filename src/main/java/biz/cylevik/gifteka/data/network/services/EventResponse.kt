/*
 * Holds one event as returned by the server, with related users embedded as nested objects next to
 * their ids. Dates arrive as strings, while type, state and currency arrive as raw integers. The
 * nullable fields, such as userRelation and calculatedFields, may be absent.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class EventResponse(
    val id: Int,
    val title: String,
    val description: String,
    val image: ImageResponse?,
    val eventDate: String,
    val type: Int,
    val creationDate: String,
    val currency: Int,
    val isRequiredInvitation: Boolean,
    val isSurprise: Boolean,
    val recipientId: Int,
    val recipient: OtherUserResponse?,
    val ownerId: Int,
    val owner: OtherUserResponse?,
    val isVisibleToEveryone: Boolean,
    val state: Int,
    val cancelMessage: String?,
    val userRelation: EventRelationResponse?,
    val calculatedFields: EventStatisticsResponse?,
    val monetaryEventSettings: MonetaryEventSettingsResponse?,
    val isDirectChipIn: Boolean,
    val payPalAccount: String?,
    val venmoAccount: String?
)
