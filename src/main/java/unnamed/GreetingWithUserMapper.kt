/*
 * Turns one greeting response into a model whose creator is the current user from AuthManager. A
 * null response, or no current user, throws.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GreetingResponse
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.asUser
import rx.functions.Func1

object GreetingWithUserMapper : Func1<GreetingResponse?, Greeting> {
    override fun call(response: GreetingResponse?): Greeting {
        return response!!.toGreetingWithUser()
    }

    private fun GreetingResponse.toGreetingWithUser(): Greeting {
        val greeting = toModel()
        return greeting.copy(creator = AuthManager.getCurrentUser()!!.asUser())
    }
}
