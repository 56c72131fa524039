package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппит [OtherUserResponse] в [User] при изменении отношений с пользователем
 */
internal object AddFriendMapper : Func1<OtherUserResponse?, User> {
    /**
     * Throws on a null response, which reaches toggleRelation's onError as a non-API error.
     */
    override fun call(response: OtherUserResponse?): User {
        return response!!.toModel()
    }
}
