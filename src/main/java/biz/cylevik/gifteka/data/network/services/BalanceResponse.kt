/*
 * One balance, with its id, payment system code, currency code and amount.
 */
package biz.cylevik.gifteka.data.network.services

class BalanceResponse(
    val id: Long,
    val paymentSystem: Int,
    val currency: Int,
    val amount: Double
)
