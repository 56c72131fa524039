/*
 * Marks one notification as read on the server when an intent carrying its id arrives, then
 * refreshes the unread feed count and announces the change. onHandleIntent reads the id, sends it
 * through NotificationsService on the IO scheduler with networkTransformer applied, and delivers
 * the result to MarkReadCallback on the main thread. On success the callback triggers
 * fetchNewFeedsCount and posts a ReadEvent on the app bus; non-API failures are logged under the
 * "Network" tag.
 */
package biz.cylevik.gifteka.ui.feed.notifications

import android.app.IntentService
import android.content.Intent
import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.feed.notifications.NotificationsService
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer

import com.gifteka.R

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

import unnamed.RxSchedulers

class NotificationsReadIntentService : IntentService("NotificationsReadService") {

    private val notificationsService: NotificationsService
            = RestApi.createService(NotificationsService::class.java)

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            // A missing extra yields -1, and that value is still sent to markAsRead.
            val notificationId = intent.getLongExtra("com.gifteka.extra.EXTRA_NOTIFICATION_ID", -1L)
            // The single id is wrapped in a one-element list; the subscription is not kept, and
            // onHandleIntent returns as soon as the request is scheduled.
            notificationsService.markAsRead(listOf(notificationId))
                    .subscribeOn(RxSchedulers.io())
                    .compose(networkTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MarkReadCallback(notificationId))
        }
    }

    private class MarkReadCallback(private val notificationId: Long)
        : SingleSubscriber<Boolean>() {

        /**
         * The feed count is re-fetched before ReadEvent is posted, so the count request starts
         * before any bus subscriber sees the event.
         */
        override fun onSuccess(aBoolean: Boolean) {
            val bus = MainApp.bus
            MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
            bus.post(ReadEvent(notificationId))
        }

        override fun onError(throwable: Throwable) {
            when (throwable) {
                is ApiException -> {
                }
                else -> {
                    Log.d("Network", throwable.message, throwable)
                    val res = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                    val apiExc = ApiException(-1, res)
                }
            }
        }
    }

    companion object {
    }

    /**
     * Bus event carrying the id that the server confirmed as read.
     */
    class ReadEvent(val notificationId: Long)
}
