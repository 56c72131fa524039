/*
 * Destination record with payment system, currency, amount, user id, deleted flag and an optional
 * event.
 */
package biz.cylevik.gifteka.data.network.services

class DestinationResponse(
    val id: Int,
    val paymentSystem: Int,
    val currency: Int,
    val amount: Double,
    val userId: Int,
    val isDeleted: Boolean,
    val event: EventResponse?
)
