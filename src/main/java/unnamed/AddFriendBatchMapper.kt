package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппит [OtherUserResponse] в [User] при последовательном добавлении в друзья
 */
internal object AddFriendBatchMapper : Func1<OtherUserResponse?, User> {
    /**
     * Throws on a null response. The caller's onError logs it and moves on to the next user.
     */
    override fun call(response: OtherUserResponse?): User {
        return response!!.toModel()
    }
}
