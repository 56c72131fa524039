/*
 * Pairs a user id with an event id to identify one relation.
 */
package biz.cylevik.gifteka.data.network.services

class EventRelationKey(
    val userId: Int,
    val eventId: Int
)
