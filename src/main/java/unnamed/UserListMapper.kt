/*
 * Maps a list of user responses to User models, where a null list gives null and a null element
 * makes it throw.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

object UserListMapper : Func1<List<OtherUserResponse?>?, List<User>?> {
    override fun call(users: List<OtherUserResponse?>?) = toUserList(users)

    fun toUserList(users: List<OtherUserResponse?>?): List<User>? {
        return users?.map { it!!.toModel() }
    }
}
