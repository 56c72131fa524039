/*
 * Maps event user type codes to constants, and unknown codes parse to null.
 */
package biz.cylevik.gifteka.models.event

enum class EventUserType(val id: Int) {
    NONE(0),
    SIMPLE(1),
    RECIPIENT(2),
    OWNER(3);

    companion object {
        fun parse(id: Int): EventUserType? {
            return values().firstOrNull { it.id == id }
        }
    }
}
