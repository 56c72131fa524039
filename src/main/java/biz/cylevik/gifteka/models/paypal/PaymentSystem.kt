/*
 * Payment systems, each tied to a fixed integer code.
 */
package biz.cylevik.gifteka.models.paypal

enum class PaymentSystem(val value: Int) {
    PAYPAL(0),
    WEBMONEY(1);

    companion object {
        /**
         * Returns null when no constant matches.
         */
        fun parse(integer: Int?) = values().find { it.value == integer }
    }
}
