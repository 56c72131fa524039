/*
 * Lists the operation states, each pairing the int code that Transaction writes to a Parcel with a
 * display string resource. Parse finds a state by linear search and returns null for an unknown
 * code.
 */
package biz.cylevik.gifteka.models.paypal

import com.gifteka.R

/**
 * Статус операции
 */
enum class TransactionState(val value: Int, val stringResId: Int) {

    /**
     * Ожидание
     */
    HOLD(0, R.string.transaction_state_hold),

    /**
     * Выполнено
     */
    DONE(1, R.string.transaction_state_done),

    /**
     * Отменено
     */
    CANCELLED(2, R.string.transaction_state_cancelled);


    companion object {
        fun parse(value: Int): TransactionState? {
            for (transactionDirection in TransactionState.values()) {
                if (transactionDirection.value == value) {
                    return transactionDirection
                }
            }
            return null
        }
    }
}
