package biz.cylevik.gifteka.models.paypal

/**
 * Направление перевода
 */
enum class TransactionDirection(val value: Int) {
    /**
     * Пополнение счета пользователя с помощью PayPal.
     */
    PAYMENT_SYSTEM_TO_USER(0),

    /**
     * Покупка билета пользователем.
     */
    USER_TO_EVENT(1),

    /**
     * Возврат денег организатору, кроме мастера.
     */
    EVENT_TO_USER(2),

    /**
     * Вывод денег с помощью PayPal.
     */
    USER_TO_PAYMENT_SYSTEM(3),

    /**
     * Возврат денег мастеру
     */
    EVENT_TO_USER_MASTER(4);

    companion object {
        /**
         * Maps a stored code back to its constant, as the Transaction parcel constructor needs; an
         * unknown code such as 5 yields null.
         */
        fun parse(value: Int): TransactionDirection? {
            for (transactionDirection in TransactionDirection.values()) {
                if (transactionDirection.value == value) {
                    return transactionDirection
                }
            }
            return null
        }
    }
}
