/*
 * Lists the wish visibility options, each with a numeric id and a string resource; parse turns a
 * stored id back into an entry, and toString gives the localized label.
 */
package biz.cylevik.gifteka.models.preferences

import biz.cylevik.gifteka.MainApp

import com.gifteka.R

enum class Visibility(val id: Int, val stringId: Int) {
    MY_CONTACTS(2, R.string.wishes_visibility_my_contacts),
    MY_FRIENDS(4, R.string.wishes_visibility_my_friends),
    MY_RELATIVES(8, R.string.wishes_visibility_my_relatives),
    MY_FAMILY(16, R.string.wishes_visibility_my_family),
    ONLY_ME(32, R.string.wishes_visibility_only_me),
    ALL(64, R.string.wishes_visibility_all);

    companion object {

        // Order in which the visibilities are listed
        val ORDERED = listOf(ONLY_ME, ALL, MY_CONTACTS, MY_FAMILY, MY_RELATIVES, MY_FRIENDS)

        /**
         * Scans every entry in turn and returns null for null input or for any id with no match,
         * such as 3.
         */
        fun parse(integer: Int?): Visibility? {
            val visabilities = Visibility.values()
            for (single in visabilities) if (single.id == integer) return single
            return null
        }
    }

    /**
     * Needs MainApp.instance to be set, since the label is looked up through it.
     */
    override fun toString(): String = MainApp.instance.getString(stringId)
}
