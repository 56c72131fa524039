/*
 * Audio item with id, source path, MP3 path and duration as text.
 */
package biz.cylevik.gifteka.data.network.services

class AudioResponse(
    val id: Int,
    val original: String,
    val pathMp3: String,
    val duration: String
)
