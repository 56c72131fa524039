/*
 * Maps request status codes to constants; here DECLINED is 2 and CANCELED 3, unlike the invite
 * statuses.
 */
package biz.cylevik.gifteka.models.event

enum class EventRequestStatus(val id: Int) {
    NONE(0),
    SENT(1),
    DECLINED(2),
    CANCELED(3),
    ACCEPTED(4);

    companion object {
        fun parse(id: Int): EventRequestStatus? {
            return values().firstOrNull { it.id == id }
        }
    }
}
