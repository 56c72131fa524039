/*
 * Maps event kind codes to constants, and parse returns null for any code other than 0, 1 or 2.
 */
package biz.cylevik.gifteka.models.event

enum class EventType(val value: Int) {
    CONGRATULATION(0), // Поздравление
    MONETARY_GIFT(1), // Денежный подарок
    GIFT(2); // Подарок на событие

    companion object {
        fun parse(value: Int): EventType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
