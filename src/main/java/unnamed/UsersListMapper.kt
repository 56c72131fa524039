/*
 * Maps a nullable list of user responses into User models, preserving order, for an Rx stream.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

/**
 * Маппер для списка пользователей
 */
internal object UsersListMapper : Func1<List<OtherUserResponse>?, List<User>?> {
    override fun call(list: List<OtherUserResponse>?): List<User>? {
        // Null input gives null, not an empty list.
        return list?.map { it.toModel() }
    }
}
