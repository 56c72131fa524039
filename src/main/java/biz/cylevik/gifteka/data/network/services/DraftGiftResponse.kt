/*
 * Holds one draft gift returned by DraftGiftService; every field except id may be null.
 */
package biz.cylevik.gifteka.data.network.services

class DraftGiftResponse(
    val id: Int,
    val title: String?,
    val description: String?,
    val amount: Double?,
    val currency: Int?,
    val type: Int?,
    val url: String?,
    val reserved: Int?,
    val image: ImageResponse?
)
