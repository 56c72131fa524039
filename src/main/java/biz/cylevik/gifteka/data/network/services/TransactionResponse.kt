/*
 * Holds one money transaction: direction, state and date, an optional source and destination, and
 * a separate amount and currency for each side.
 */
package biz.cylevik.gifteka.data.network.services

class TransactionResponse(
    val id: String,
    val direction: Int,
    val transactionDate: String,
    val destination: DestinationResponse?,
    val source: DestinationResponse?,
    val state: Int,
    val destinationCurrency: Int,
    val sourceCurrency: Int,
    val sourceAmount: Double,
    val destinationAmount: Double
)
