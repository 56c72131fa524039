/*
 * Holds a withdrawal request's string id and an Int confirmation type.
 */
package biz.cylevik.gifteka.data.network.services

class WithdrawResponse(
    val id: String,
    val confirmationType: Int
)
