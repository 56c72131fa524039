/*
 * Describes one user's relation to an event: participation, invitation, requests, money sent and
 * gift reservation.
 */
package biz.cylevik.gifteka.data.network.services

class EventRelationResponse(
    val key: EventRelationKey?,
    val participated: Boolean,
    val invited: Boolean,
    val inviteType: Int,
    val participantType: Int,
    val requested: Boolean,
    val sentMoney: Boolean?,
    val reservedGift: Boolean?
)
