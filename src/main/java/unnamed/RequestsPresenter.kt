package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Subclasses decide which list is fetched. Loading, paging and friend actions are shared.
 */
abstract class RequestsPresenter(view: RequestsView) : BasePresenter<RequestsPresenter.RequestsView>(view) {

    interface RequestsView : BaseView {
        fun showRequests(contacts: List<User>)
        fun showAddResult(contact: User, addedSuccessfully: Boolean)
        fun showRemoveResult(contact: User, removedSuccessfully: Boolean)
    }

    private val friendsService = RestApi.createService(FriendsService::class.java)

    protected fun getFriendsService() = friendsService

    protected abstract fun fetchUsersPage(page: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    /**
     * Page 0 is used by the first load, retry and refresh. Later pages come from load-more.
     */
    fun loadRequests(page: Int = 0) {
        // The request runs on io and mapping on computation. Results are delivered on the main
        // thread because the callbacks touch views.
        val subscription = fetchUsersPage(page)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())

                .observeOn(Schedulers.computation())
                .map(UserListMapper)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        // A null list is shown as empty, so the view still leaves the loading
                        // state.
                        view.showRequests(value ?: emptyList())
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(
                                    -1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            ).apply {
                                view.showError(code, message)
                            }
                        }
                    }
                })
        // Registered so that clearSubscriptions can cancel it.
        addSubscription(subscription)
    }

    fun addFriend(user: User) {
        val subscription = friendsService.add(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())

                .observeOn(Schedulers.computation())
                .map(UserMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<User?>() {
                    override fun onSuccess(contact: User?) {
                        view.showAddResult(contact!!, true)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // The row state is reset before the error is shown.
                            view.showAddResult(user, false)
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(
                                    -1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            ).apply {
                                view.showAddResult(user, false)
                                view.showError(code, message)
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun removeFriend(user: User) {
        val subscription = friendsService.remove(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(removed: Boolean?) {
                        // Any success counts as removed, whatever the returned Boolean holds.
                        view.showRemoveResult(user, true)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showRemoveResult(user, false)
                            // Errors from removal never force a logout.
                            view.showError(error.code, error.message, cancelable = false)
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(
                                    -1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            ).apply {
                                view.showRemoveResult(user, false)
                                view.showError(code, message, cancelable = false)
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }

    companion object
}
