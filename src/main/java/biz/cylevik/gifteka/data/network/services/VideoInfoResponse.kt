package biz.cylevik.gifteka.data.network.services

/**
 * One video variant. videoFormat and state are raw Int codes.
 */
class VideoInfoResponse(
    val videoFormat: Int,
    val state: Int,
    val path: String
)
