/*
 * Maps each gender to a fixed integer code, and parse returns null for a null or unknown code.
 */
package biz.cylevik.gifteka.models.users

enum class Gender(val value: Int) {
    MALE(0),
    FEMALE(1),
    NOT_SPECIFIED(2),
    OTHER(3);

    companion object {
        val DEFAULT = NOT_SPECIFIED

        fun parse(integer: Int?): Gender? {
            return values().firstOrNull { integer != null && it.value == integer }
        }
    }
}
