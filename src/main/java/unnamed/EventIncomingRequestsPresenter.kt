/*
 * Each call builds an Rx chain on EventService for the event id fixed at construction. The request
 * runs on the IO scheduler, passes through networkTransformer, switches to the computation
 * scheduler and then to the main thread, and the subscription goes to addSubscription.
 * loadIncomingRequests maps a page of responses to users for showIncomingRequests, while
 * inviteUser and removeUser report a Boolean result together with the user id. All three turn any
 * error into a code and message for showError.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Loads and changes the incoming requests of one event. Every result and error reaches the view on
 * the main thread.
 */
class EventIncomingRequestsPresenter(view: IncomingRequestsView, private val eventId: Int) : BasePresenter<EventIncomingRequestsPresenter.IncomingRequestsView>(view) {


    /**
     * One service proxy per presenter, shared by the three requests.
     */
    private val eventService = RestApi.createService(EventService::class.java)

    /**
     * Pages start at 0, and each request asks for 20 users.
     */
    fun loadIncomingRequests (page: Int = 0) {
        // The request runs on the IO scheduler, and the response mapping runs on computation, so
        // neither the network nor the mapping blocks the main thread.
        val subscription = eventService.getIncomingRequests (eventId, page, 20, 1)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(UserResponseMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        // UserResponseMapper returns null for a null body, and that arrives here
                        // as an empty list.
                        view.showIncomingRequests (value ?: emptyList())
                    }

                    override fun onError(error: Throwable) {
                        // An ApiException keeps the server code and message. Any other error is
                        // logged and shown as code -1 with the generic loading-error text.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiException = ApiException(-1, errorMsg)
                            // This ApiException only carries the code and text to the view; it is
                            // never thrown.
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        // Each call starts its own request and none cancels an earlier one, so pages reach
        // showIncomingRequests in the order the responses arrive.
        addSubscription(subscription)
    }

    /**
     * userId is captured by the callback, so each result is matched to its row even if several
     * invites run at once.
     */
    fun inviteUser (userId: Int) {
        // There is no mapping step; the Boolean left by networkTransformer goes straight to
        // onSuccess.
        val subscription = eventService.invite (eventId, userId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // A null result counts as a failure. userId is passed back so the view can
                        // find the affected row.
                        view.onInviteResult (value ?: false, userId)
                    }

                    override fun onError(error: Throwable) {
                        // Errors are handled the same way as in loading: server errors pass
                        // through, and everything else becomes code -1 with the generic text.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiException = ApiException(-1, errorMsg)
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    /**
     * Works like inviteUser, but calls removeUser and reports through onRemoveResult.
     */
    fun removeUser (userId: Int) {
        val subscription = eventService.removeUser(eventId, userId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // A null result counts as a failure. userId is passed back so the view can
                        // find the affected row.
                        view.onRemoveResult (value ?: false, userId)
                    }

                    // Same error split as the other requests.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiException = ApiException(-1, errorMsg)
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    /**
     * All callbacks arrive on the main thread, through the chains above.
     */
    interface IncomingRequestsView : BaseView {

        /**
         * Never receives null; a missing body arrives as an empty list.
         */
        fun showIncomingRequests (items: List<User>)

        /**
         * status is false both on refusal and on a null result; errors go to showError instead.
         */
        fun onInviteResult(status: Boolean, userId: Int)

        /**
         * Same as onInviteResult, for removeUser.
         */
        fun onRemoveResult(status: Boolean, userId: Int)
    }

    companion object
}
