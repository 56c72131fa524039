/*
 * Maps invite status codes to enum constants, and parse returns null for any code not listed.
 */
package biz.cylevik.gifteka.models.event

enum class EventInviteStatus(val id: Int) {
    NONE(0),
    SENT(1),
    CANCELED(2),
    IGNORED(3),
    DECLINED(4),
    ACCEPTED(5);

    companion object {
        fun parse(id: Int): EventInviteStatus? {
            return values().firstOrNull { it.id == id }
        }
    }
}
