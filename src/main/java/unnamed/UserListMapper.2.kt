package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * A null response list stays null. The presenter turns it into an empty list.
 */
object UserListMapper : Func1<List<OtherUserResponse>?, List<User>?> {
    override fun call(usersResponse: List<OtherUserResponse>?): List<User>? =
            usersResponse?.map { it.toModel() }
}
