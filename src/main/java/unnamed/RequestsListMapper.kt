/*
 * Converts a nullable list of request user responses into User models in the same order.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппит список запросов [User]
 */
internal object RequestsListMapper : Func1<List<OtherUserResponse?>?, List<User>?> {
    /**
     * A null list returns null; a null element throws NullPointerException.
     */
    override fun call(response: List<OtherUserResponse?>?): List<User>?
            = response?.map { it!!.toModel() }
}
