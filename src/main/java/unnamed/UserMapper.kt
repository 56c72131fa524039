package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Maps the single user returned when a friend is added.
 */
object UserMapper : Func1<OtherUserResponse?, User> {
    override fun call(userResponse: OtherUserResponse?): User = userResponse!!.toModel()
}
