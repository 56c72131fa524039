/*
 * Lists the kinds of feed entries, each paired with a fixed integer code that Feed writes to a
 * Parcel.
 */
package biz.cylevik.gifteka.models

enum class FeedTypes(val value: Int) {
    EVENT_ACCEPTED(0), FRIEND_BIRTHDAY(1), PUBLIC_EVENT(2), EVENT(3), EVENT_CANCELLED(4), EVENT_USER_JOINED(5), EVENT_USER_LEAVED(6), ARTICLE(7),
    EVENT_GIFT_ADDED(8), EVENT_GIFT_REMOVED(9), EVENT_GIFT_RESERVED(10), EVENT_GIFT_UNRESERVED(11), EVENT_GIFT_MONEY_CHIPPED_IN(12),
    EVENT_GIFT_CHIPPED_OUT(13), EVENT_GIFT_GREETING_ADDED(14), EVENT_GIFT_GREETING_REMOVED(15), EVENT_CREATED(16), YOU_JOINED_EVENT(17);

    companion object {
        /**
         * Collects the integer codes in declaration order, from 0 through 17.
         */
        fun types() = values().map { it.value }
        fun parse(integer: Int?) : FeedTypes? {
            return values().firstOrNull { it.value == integer }
        }
    }
}
