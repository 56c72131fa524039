/*
 * Birthday day and month, an optional year, and an age-hidden flag.
 */
package biz.cylevik.gifteka.data.network

class UserBirthdayResponse(
    val ageHidden: Boolean,
    val day: Int,
    val month: Int,
    val year: Int?
)
