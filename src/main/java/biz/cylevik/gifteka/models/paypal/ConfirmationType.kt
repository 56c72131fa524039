/*
 * Kinds of confirmation, each tied to a fixed integer code.
 */
package biz.cylevik.gifteka.models.paypal

enum class ConfirmationType(val value: Int) {
    EMAIL_CODE(0),
    SMS_CODE(1),
    ADMIN(2);

    companion object {
        /**
         * Returns null for null input or an unmatched code.
         */
        fun parse(integer: Int?) = values().find { it.value == integer }
    }
}
