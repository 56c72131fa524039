/*
 * Describes a gift returned by the gift endpoints. Only id is required, and the image, owning user
 * and draft event id may each be absent.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class GiftResponse(val id: Int,
                   val title: String?,
                   val description: String?,
                   val amount: Double?,
                   val url: String?,
                   val currency: Int?,
                   val reserved: Int?,
                   val image: ImageResponse?,
                   val user: OtherUserResponse?,
                   val type: Int?,
                   val draftEventId: Int?)
