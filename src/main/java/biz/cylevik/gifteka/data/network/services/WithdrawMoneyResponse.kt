/*
 * Holds a withdrawal result whose amount, fee and currency may be null, plus a completed flag.
 */
package biz.cylevik.gifteka.data.network.services

class WithdrawMoneyResponse(
    val amount: Double?,
    val fee: Double?,
    val currency: Int?,
    val completed: Boolean
)
