/*
 * Maps reserve states to integer codes.
 */
package biz.cylevik.gifteka.models

enum class ReserveState(val value: Int) {
    RESERVE_STATE_NO(0),
    RESERVE_STATE_INCOGNITO(1),
    RESERVE_STATE_PUBLIC(2);

    companion object {
        /**
         * Returns null when the input is null or matches no code, for example parse(5).
         */
        fun parse(integer: Int?): ReserveState? {
            ReserveState.values().forEach {
                if (integer != null && it.value == integer)
                    return it
            }
            return null
        }
    }
}
