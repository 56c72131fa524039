/*
 * Holds one article as sent by the server, with optional preview image, plain text and event id.
 */
package biz.cylevik.gifteka.data.feed

import biz.cylevik.gifteka.data.network.services.ImageResponse

class ArticleResponse(
    val id: Long,
    val title: String,
    val description: String,
    val publishDate: String,
    val creationDate: String,
    val preview: ImageResponse?,
    val adminId: Int,
    val plainText: String?,
    val eventId: Int?)
