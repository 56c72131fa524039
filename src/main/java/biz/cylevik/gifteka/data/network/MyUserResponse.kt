/*
 * Holds a user's own profile and account settings as read from the network; the text fields,
 * gender, birthday and photo may be null, while id, flags, default currency and culture are always
 * present.
 */
package biz.cylevik.gifteka.data.network

import biz.cylevik.gifteka.data.network.services.ImageResponse

class MyUserResponse(
    val id: Int,
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val email: String?,
    val fbUserId: String?,
    val firstLogin: Boolean,
    val gender: Int?,
    val birthday: String?,
    val hideAge: Boolean,
    val photo: ImageResponse?,
    val defaultCurrency: Int,
    val defaultCulture: Int,
    val includeInEmailSearch: Boolean,
    val includeInPhoneSearch: Boolean,
    val hasPassword: Boolean,
    val city: String?
)
