/*
 * Converts a nullable list of network user responses to User models with toModel, keeping their
 * order; null maps to null.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

internal object UserMapper : Func1<List<OtherUserResponse>?, List<User>?> {
    override fun call(list: List<OtherUserResponse>?): List<User>? = list?.map { it.toModel() }
}
