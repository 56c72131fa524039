/*
 * Processing state of a content item, keyed by integer value.
 */
package biz.cylevik.gifteka.models.content

enum class State(val value: Int) {
    PROCESSING(0),
    READY(1);

    companion object {
        /**
         * Unknown values, such as 7, fall back to PROCESSING instead of failing.
         */
        fun parse(value: Int): State {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return PROCESSING
        }
    }
}
