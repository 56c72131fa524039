/*
 * Maps a nullable list of network user responses to User models for Rx chains. A null list yields
 * null, and a null element throws.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

object UserResponseMapper : Func1<List<OtherUserResponse?>?, List<User>?> {

    fun toUsers(users: List<OtherUserResponse?>?) = users?.map { it!!.toModel() }

    override fun call(t: List<OtherUserResponse?>?) = toUsers(t)
}
