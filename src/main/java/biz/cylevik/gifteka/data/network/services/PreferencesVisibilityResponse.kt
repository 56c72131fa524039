/*
 * Holds two Int lists, one for likes visibility and one for dislikes visibility.
 */
package biz.cylevik.gifteka.data.network.services

import java.util.ArrayList

class PreferencesVisibilityResponse (
    val likesVisibilityArray: ArrayList<Int>,
    val dislikesVisibilityArray: ArrayList<Int>
)
