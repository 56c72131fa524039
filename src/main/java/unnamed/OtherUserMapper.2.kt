/*
 * Maps another user's network response directly to a User model, as an Rx function used in
 * UserProfilePresenter's map step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

internal object OtherUserMapper : Func1<OtherUserResponse, User> {

    override fun call(response: OtherUserResponse): User {
        return toUser(response)
    }

    private fun toUser(m: OtherUserResponse): User {
        return m.toModel()
    }

}
