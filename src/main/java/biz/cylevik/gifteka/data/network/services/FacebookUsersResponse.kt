/*
 * Holds a list of friend users that may be absent, along with after and before strings.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class FacebookUsersResponse(
        val friends: List<OtherUserResponse>?,
        val after: String,
        val before: String
)
