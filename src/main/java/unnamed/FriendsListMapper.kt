/*
 * Maps a nullable list of user responses to User models in the same order, for an Rx stream.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппер для списка друзей
 */
internal object FriendsListMapper : Func1<List<OtherUserResponse>?, List<User>?> {
    override fun call(list: List<OtherUserResponse>?): List<User>? {
        // A null list yields null rather than an empty list.
        return list?.map { it.toModel() }
    }
}
