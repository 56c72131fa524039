/*
 * Converts each greeting response to a model, keeping their order; a null list maps to null.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GreetingResponse
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object GreetingListMapper : Func1<List<GreetingResponse>, List<Greeting>> {
    override fun call(responses: List<GreetingResponse>?): List<Greeting>? {
        return responses?.map(GreetingResponse::toModel)
    }
}
