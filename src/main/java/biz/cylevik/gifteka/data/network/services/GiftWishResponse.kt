/*
 * As a data class, equality, hashing and copy cover all six properties, including the mutable
 * visibilityArray.
 */
package biz.cylevik.gifteka.data.network.services

data class GiftWishResponse(
        val id: Int,
        val title: String?,
        val description: String?,
        val link: String?,
        val visibilityArray: ArrayList<Int>,
        val image: ImageResponse?
)
