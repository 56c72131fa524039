/*
 * Flags for whether the user has friendship requests, participant requests or invites.
 */
package biz.cylevik.gifteka.data.network.services

class BadgesResponse(
    val haveFriendshipRequests: Boolean,
    val haveParticipantRequests: Boolean,
    val haveInvites: Boolean
)
