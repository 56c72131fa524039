package biz.cylevik.gifteka.models.defaults

import biz.cylevik.gifteka.models.users.User

class FBFriend(
		var user: User,
		val relativeLeftMargin: Float,
		val relativeTopMargin: Float,
		val sizeUncheckedInDp: Float, // Размер если не отмечен
		val sizeCheckedInDp: Float) { // Размер если отмечен
    /**
     * Float division, so a zero checked size gives Infinity or NaN, not an exception.
     */
    fun scale() = sizeUncheckedInDp / sizeCheckedInDp
}
