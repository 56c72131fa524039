/*
 * Loads feed entries for a view in pages of five and keeps the tick values of the outer entries,
 * so later pages can extend the list at either end. loadFeeds chooses which bound to send, and
 * requestFeeds calls the service on the io scheduler. The response then updates minFeedTicks and
 * maxFeedTicks on the computation scheduler, is filtered to the accepted types and converted to
 * models. Finally it reaches the view on the main thread together with the position that was asked
 * for. Errors reach the view as a code and a message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.feed.FeedService
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import org.threeten.bp.ZonedDateTime
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FeedPresenter(view: FeedView) : BasePresenter<FeedPresenter.FeedView>(view) {

    private val feedService = RestApi.createService(FeedService::class.java)

    /**
     * These hold ticks from earlier responses and stay null until a page without bounds arrives or
     * after clearTicks. They are written on the computation scheduler and read by loadFeeds on the
     * calling thread.
     */
    private var minFeedTicks: Long? = null
    private var maxFeedTicks: Long? = null

    val createdAt = ZonedDateTime.now()

    companion object {
        private val TAG = FeedPresenter::class.java.simpleName

    }

    fun clearTicks() {
        minFeedTicks = null
        maxFeedTicks = null
    }

    fun loadFeeds(position: Int?, initial: Boolean = true) {
        // The pair's first value is passed as the first tick argument of getFeeds and its second
        // value as the second, whatever the local names say.
        val (tickBefore, tickAfter) = if (initial) {
            // Because clearTicks runs first, an initial load always sends two nulls, and the
            // response then sets both bounds.
            clearTicks()
            minFeedTicks to maxFeedTicks
        } else if (position == 0) {
            minFeedTicks to null
        } else {
            null to maxFeedTicks
        }

        requestFeeds(position, tickBefore, tickAfter)
    }

    private fun requestFeeds(position: Int?, ticksAfter: Long?, ticksBefore: Long?) {
        feedService
                .getFeeds(ticksAfter, ticksBefore, 5, FeedTypes.types())
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map<List<Feed>?> {
                    when (it) {
                        null -> null
                        else -> {
                            // Remember the outermost ticks so the next page can continue from them
                            if (ticksAfter == null && ticksBefore == null) {
                                minFeedTicks = it.firstOrNull()?.feedTicksUtc
                                maxFeedTicks = it.lastOrNull()?.feedTicksUtc

                            } else if (ticksAfter != null) {
                                // On a one-sided request an empty page keeps the old bound through
                                // the elvis, so the next page resumes from the same point.
                                minFeedTicks = it.firstOrNull()?.feedTicksUtc ?: minFeedTicks
                            } else if (ticksBefore != null) {
                                maxFeedTicks = it.lastOrNull()?.feedTicksUtc ?: maxFeedTicks
                            }

                            val acceptableTypes = FeedTypes.types()
                            // Ticks are taken from the unfiltered list, so an entry of an
                            // unaccepted type still moves a bound even though it is dropped here.
                            it.filter { it.feedType in acceptableTypes }.map { it.toModel() }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<Feed>?>() {
                    override fun onSuccess(response: List<Feed>?) {
                        // A null result is shown as an empty list, so the view always receives a
                        // list.
                        view.showFeeds(position, response ?: listOf())
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)

                            val text = MainApp.instance
                                    .applicationContext
                                    .getString(R.string.data_loading_error_message)

                            // Non-API errors are logged and shown with code -1 and a localized
                            // message.
                            val apiError = ApiException(-1, text)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                })

    }


    interface FeedView : BaseView {
        fun showFeeds(position: Int?, response: List<Feed>)

    }
}
