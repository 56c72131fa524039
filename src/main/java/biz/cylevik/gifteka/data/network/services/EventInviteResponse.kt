/*
 * Holds one event invitation with its state, event, sender and type.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class EventInviteResponse(
    val id: Int,
    val state: Int,
    val event: EventResponse,
    val sender: OtherUserResponse,
    val type: Int
)
