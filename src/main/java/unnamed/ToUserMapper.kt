/*
 * Maps a single user response to the User model through toModel, for use in an Rx map step, and a
 * null response makes it throw.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

object ToUserMapper : Func1<OtherUserResponse?, User> {
    override fun call(response: OtherUserResponse?) = toUser(response!!)

    fun toUser(response: OtherUserResponse): User {
        return response.toModel()
    }
}
