/*
 * Lists the kinds of user group, each with a numeric code and a string resource. toString shows
 * the localized label, and parse maps a code back.
 */
package biz.cylevik.gifteka.models

import biz.cylevik.gifteka.MainApp

import com.gifteka.R

enum class GroupType(val value: Int, val stringId: Int) {
	ALL(0, R.string.user_group_type_all),
	FRIENDS(1, R.string.user_group_type_friends),
	RELATIVES(2, R.string.user_group_type_relatives),
	FAMILY(3, R.string.user_group_type_family);

	override fun toString() = MainApp.instance.getString(stringId)

	companion object {
		// Returns null for a null code or one that matches no entry.
		fun parse(int: Int?): GroupType? = values().firstOrNull { it.value == int }
	}
}
