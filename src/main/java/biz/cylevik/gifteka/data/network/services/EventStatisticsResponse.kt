/*
 * Carries per-event counts, each nullable when the reply leaves it out.
 */
package biz.cylevik.gifteka.data.network.services

class EventStatisticsResponse(
        val participantsCount: Int?,
        val giftsCount: Int?,
        val greetingsCount: Int?,
        val messagesCount: Int?,
        val requestsCount: Int?)
