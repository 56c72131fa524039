/*
 * Lists the states of a draft event, each with a fixed int code used when parcelling.
 */
package biz.cylevik.gifteka.models.event

enum class DraftEventStatus(val value: Int) {
    EDITED(0),
    LAUNCHED(1),
    CANCELED(2),
    FINISHED(3),
    FAILED(4);

    companion object {
        /**
         * Returns null for a code with no matching constant, such as 7.
         */
        fun parse(value: Int): DraftEventStatus? {
            return values().firstOrNull { it.value == value }
        }
    }
}
