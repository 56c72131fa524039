/*
 * Holds a greeting with its text, date and author. Image, video and sound are mutable, so the
 * attached media can be replaced after construction.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class GreetingResponse(
        val id: Int,
        val text: String,
        val date: String,
        val user: OtherUserResponse?,
        var image: ImageResponse?,
        var video: VideoResponse?,
        var sound: AudioResponse?, val contentType: Int?)
