/*
 * Draft event whose dates are strings and whose type and state are integer codes. Recipient,
 * owner, image, money settings and realEventId may be null.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class DraftEventResponse(
    val id: Int,
    val title: String,
    val description: String?,
    val eventDate: String,
    val creationDate: String,
    val type: Int,
    val isRequiredInvitation: Boolean,
    val isSurprise: Boolean,
    val isVisibleToEveryone: Boolean,
    val recipient: OtherUserResponse?,
    val owner: OtherUserResponse?,
    val image: ImageResponse?,
    val monetaryEventSettings: MonetaryEventSettingsResponse?,
    val realEventId: Int?,
    val state: Int
)
