/*
 * Chat summary in which every field except id may be null, including the last message.
 */
package biz.cylevik.gifteka.data.network.services

class ChatResponse(
    val id: Int,
    val lastMessageId: Long?,
    val participantsCount: Int?,
    val name: String?,
    val image: ImageResponse?,
    val lastMessage: MessageResponse?
)
