package biz.cylevik.gifteka.data.network.services

/**
 * duration is a String, and preview must always be present.
 */
class VideoResponse(
    val id: Int,
    val original: String,
    val formats: List<VideoInfoResponse>,
    val duration: String,
    val preview: ImageResponse
)
