/*
 * Holds a refund's amount, the PayPal fee and the currency as an Int code.
 */
package biz.cylevik.gifteka.data.network.services

class RefundMoneyResponse (
    val amount: Double,
    val paypalFee: Double,
    val currency: Int
)
