/*
 * Fetches the number of new feeds and stores it. The request runs on the io scheduler,
 * FeedCountSaver saves the count and builds a NotificationCount, and FeedCountSubscriber posts it
 * on the bus. The last subscription is kept so that cancel() can stop it.
 */
package unnamed

import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.InAppFeedService
import rx.Subscription
import rx.schedulers.Schedulers

class FeedCounter {

    companion object {
        val TAG: String = FeedCounter::class.java.simpleName
    }

    private val feedService = RestApi.createService(InAppFeedService::class.java)
    private var subscription: Subscription? = null

    fun getSavedCount(): Int {
        // Returns 0 until a count has been saved.
        return SettingsStore.settings.getInt("com.gifteka.feed.notifications.CUR_VALUE", 0)
    }

    fun fetchNewFeedsCount() {
        val request = feedService.getNewFeedsCount()
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .map(FeedCountSaver)
        // Each call overwrites the stored subscription, so cancel() stops only the latest fetch.
        subscription = request.subscribe(FeedCountSubscriber())
    }

    fun cancel() {
        subscription?.unsubscribe()
        subscription = null
    }
}
