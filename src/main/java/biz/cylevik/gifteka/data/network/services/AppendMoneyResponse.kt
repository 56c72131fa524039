/*
 * Reply to adding money, with amount, currency code and an approval URL.
 */
package biz.cylevik.gifteka.data.network.services

class AppendMoneyResponse(
    val amount: Double,
    val currency: Int,
    val approveUrl: String
)
