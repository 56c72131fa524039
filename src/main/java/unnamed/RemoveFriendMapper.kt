/*
 * Turns the boolean result of a remove call into the user given at construction, and on success
 * clears that user's friend and outgoing-request flags.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User
import rx.functions.Func1

class RemoveFriendMapper(private val user: User) : Func1<Boolean?, User> {
    override fun call(isSuccess: Boolean?) = applyResult(isSuccess!!)

    fun applyResult(isSuccess: Boolean): User {
        // The same User instance is changed in place, and on false it is returned untouched.
        if (isSuccess) user.relation?.apply {
            isFriend = false
            hasOutgoingRequest = false
        }
        return user
    }

}
