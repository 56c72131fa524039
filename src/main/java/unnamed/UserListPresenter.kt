/*
 * Base presenter for screens that list users page by page and let one be removed, with subclasses
 * choosing the endpoints through listUsers and unblockUser. loadUsers fetches a page on the io
 * scheduler and unwraps it with networkTransformer. It maps each OtherUserResponse to a User on
 * the computation scheduler and hands the list to the view on the main thread. removeUser calls
 * unblockUser behind a loading dialog and tells the view which user was removed, and both
 * subscriptions go to addSubscription.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

abstract class UserListPresenter(view: UserListView) : BasePresenter<UserListPresenter.UserListView>(view) {

    fun loadUsers(offset: Int = 0) {
        // Page size is fixed at 30 and offset defaults to 0; after networkTransformer the value is
        // the response list, which the map step converts item by item with toModel.
        val subscription = listUsers(offset, 30).subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map { it.map { response -> response.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>>() {
                    override fun onSuccess(value: List<User>?) {
                        view.onUsersLoaded(value)
                    }

                    override fun onError(error: Throwable) {
                        // API errors keep their own code and message; anything else is logged and
                        // shown as code -1 with the generic loading message.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMessage)
                            view.showError(exception.code, exception.message)
                        }
                    }

                })
        addSubscription(subscription)
    }

    fun removeUser(user: User) {
        view.showLoadingDialog()
        val subscription = unblockUser(user.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    // The returned Boolean is not inspected, so any successful response, including
                    // false or null, reports the user as removed.
                    override fun onSuccess(value: Boolean?) {
                        view.onUserRemoved(user)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // Unlike loadUsers, these error paths pass false as a third argument
                            // to showError.
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMessage)
                            view.showError(exception.code, exception.message, false)
                        }
                    }

                })
        addSubscription(subscription)
    }

    protected abstract fun unblockUser(userId: Int): Single<BaseResponse<Boolean>>

    protected abstract fun listUsers(offset: Int, limit: Int): Single<BaseResponse<List<OtherUserResponse>>>

    interface UserListView : BaseView {

        fun onUsersLoaded(users: List<User>?)

        fun onUserRemoved(user: User)

    }
}
