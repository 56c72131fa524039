/*
 * Turns a possibly null OtherUserResponse into true when it is present and false when it is null,
 * as an rx Func1. Callers use the single companion instance.
 */
package unnamed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.functions.Func1

internal class ResponseNotNullFilter : Func1<OtherUserResponse?, Boolean> {

    override fun call(inviteResponse: OtherUserResponse?): Boolean {
        return isNonNull(inviteResponse)
    }

    fun isNonNull(inviteResponse: OtherUserResponse?): Boolean {
        return inviteResponse != null
    }

    companion object {

        val instance = ResponseNotNullFilter()
    }
}
