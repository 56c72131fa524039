/*
 * Rx mapping step that converts an OtherUserResponse into a User through toModel, used when an
 * invite succeeds.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

object OtherUserMapper : Func1<OtherUserResponse, User> {

    override fun call(response: OtherUserResponse): User {
        return response.toModel()
    }
}
