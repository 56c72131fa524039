/*
 * Loads notifications page by page and passes results and errors to the view. It also relays read
 * events from the app bus so the view can clear a row's new state. Paging uses the id of the last
 * notification received as a cursor: a refresh resets it and each non-empty page moves it forward.
 * Every Rx subscription goes into the shared subscriptions container, which the fragment releases
 * when its view is destroyed.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.feed.notifications.NotificationsService
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.ui.feed.notifications.NotificationsReadIntentService
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificationsPresenter(view: NotificationsView) : BasePresenter<NotificationsPresenter.NotificationsView>(view) {

    private val notificationsService = RestApi.createService(NotificationsService::class.java)
    private val friendsService = RestApi.createService(FriendsService::class.java)

    /**
     * Null after a refresh, otherwise the id of the last item of the previous non-empty page.
     */
    private var lastNotificationId: Long? = null

    fun loadNotifications(refresh: Boolean = false) {
        if (refresh) lastNotificationId = null
        // Asks for up to 30 items after the cursor. The request runs on the io scheduler and the
        // result is handled on the main thread.
        subscriptions.addTo(notificationsService.getNotifications(lastNotificationId, 30)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<List<Notification>>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { it?.lastOrNull()?.id?.let { id -> lastNotificationId = id } }
                .subscribe(object : SingleSubscriber<List<Notification>>() {
                    // A null body is treated as an empty page. The refresh flag is passed on so
                    // the view knows whether to clear its list.
                    override fun onSuccess(notifications: List<Notification>?) {
                        view.showNotifications(notifications ?: emptyList(), refresh)
                    }

                    override fun onError(error: Throwable) {
                        // API errors keep their own code and message. Any other failure is logged
                        // and reported as code -1 with the generic loading-error text.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(e.code, e.message)
                        }
                    }
                })
        )
    }

    /**
     * Each ReadEvent posted on the app bus marks the matching row read, handled on the main thread
     * because it touches the adapter.
     */
    fun observeNotificationsRead() {
        subscriptions.addTo(MainApp.bus
                .observe(NotificationsReadIntentService.ReadEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onNext -> view.markRead(onNext.notificationId) }
        )

    }

    interface NotificationsView : BaseView {
        fun showNotifications(notifications: List<Notification>, refresh: Boolean)
        fun markRead(notificationId: Long)
    }
}
