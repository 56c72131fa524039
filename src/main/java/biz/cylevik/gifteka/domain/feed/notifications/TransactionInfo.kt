/*
 * Describes one money transaction: its amount, currency and dates, plus a State whose hold, done
 * or cancelled statuses each carry an integer value.
 */
package biz.cylevik.gifteka.domain.feed.notifications

import biz.cylevik.gifteka.models.Currency

import org.threeten.bp.LocalDateTime

data class TransactionInfo(
    val id: String,
    val transactionDate: LocalDateTime,
    val cancellationDate: LocalDateTime?,
    val state: State,
    val amount: Double,
    val currency: Currency,
) {
    enum class State(val value: Int) {
        HOLD(0),
        DONE(1),
        CANCELLED(2)
    }
}
