/*
 * Holds one chat message: a Long id, its chat, optional text, a date string, and the sender both
 * as an embedded user and as a plain id.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class MessageResponse(
    val id: Long,
    val chatId: Int,
    val messageText: String?,
    val messageDate: String,
    val sender: OtherUserResponse,
    val senderId: Int
)
