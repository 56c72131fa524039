/*
 * Holds an image id plus one string each for its original, small, middle and large sizes.
 */
package biz.cylevik.gifteka.data.network.services

class ImageResponse(
    val id: Int,
    val original: String,
    val small: String,
    val middle: String,
    val large: String
)
