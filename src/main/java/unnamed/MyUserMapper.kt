/*
 * Turns the signed-in user's network response into a User by way of its model form, as an Rx
 * function for MyUserPresenter's map step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.asUser
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

internal object MyUserMapper : Func1<MyUserResponse, User> {

    override fun call(response: MyUserResponse): User {
        return toUser(response)
    }

    private fun toUser(m: MyUserResponse): User {
        return m.toModel().asUser()
    }

}
