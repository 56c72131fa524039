/*
 * Turns a preference response into a GiftPreference through toModel; DefaultLikesPresenter uses
 * this single instance as its map step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftPreferenceResponse
import biz.cylevik.gifteka.models.preferences.GiftPreference
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object PreferenceMapper : Func1<GiftPreferenceResponse, GiftPreference> {
    override fun call(response: GiftPreferenceResponse): GiftPreference = response.toModel()
}
