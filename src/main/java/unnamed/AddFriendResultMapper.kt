/*
 * Converts one nullable user response into a User model through toModel, for use as an Rx mapping
 * function.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппер на callback добавления друга [addFriend]
 */
internal object AddFriendResultMapper : Func1<OtherUserResponse?, User> {
    override fun call(response: OtherUserResponse?): User {
        // A null response throws NullPointerException here and errors the stream.
        return response!!.toModel()
    }
}
