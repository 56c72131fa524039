/*
 * Maps invite type codes to constants, and parse yields null when no constant carries the code.
 */
package biz.cylevik.gifteka.models.event

enum class EventInviteType(val id: Int) {
    NONE(0),
    PARTICIPANT(1),
    RECIPIENT(2);

    companion object {
        fun parse(id: Int): EventInviteType? {
            return values().firstOrNull { it.id == id }
        }
    }
}
