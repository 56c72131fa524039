/*
 * Turns the boolean result of removing a friend into the given User, clearing its friend and
 * outgoing-request flags on success.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

internal class RemoveFriendResultMapper(private val user: User) : Func1<Boolean?, User> {
    override fun call(result: Boolean?): User {
        // A null result throws; false returns the user unchanged.
        if (result!!) {
            val relation = user.relation
            if (relation != null) {
                relation.isFriend = false
                relation.hasOutgoingRequest = false
            }
        }
        return user
    }
}
