/*
 * Loads pages of users and toggles friendship for one user at a time, reporting the results to
 * FriendsView. Each request is a Single that runs the network call on the io scheduler, applies
 * networkTransformer, maps the response to models and delivers the result on the Android main
 * thread, and every subscription is handed to addSubscription. addingUserIds holds the ids of
 * users whose action is in flight, so repeat toggles are ignored until that subscription ends.
 * Errors that are not ApiException are logged and replaced by a generic loading-error message.
 */
package unnamed

import android.util.Log
import android.util.SparseBooleanArray
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class FriendsPresenter(view: FriendsView) : BasePresenter<FriendsPresenter.FriendsView>(view) {
    private companion object {
    }

    private val usersService = RestApi.createService(UserService::class.java)
    private val friendService = RestApi.createService(FriendsService::class.java)
    /**
     * Keys are user ids, and each key is put before an action starts and deleted when its chain is
     * unsubscribed.
     */
    private val addingUserIds = SparseBooleanArray()

    fun loadUsers(offset: Int = 0, query: String? = null) {
        // Pages hold 20 users, and a null query is sent as an empty string.
        val subscription = usersService.loadUsers(offset, 20, query ?: "")
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(UserListMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<User>?>() {
                override fun onSuccess(result: List<User>?) {
                    // A null body is passed on as an empty list, so the view always gets a list.
                    view.onUsersLoaded(result ?: listOf())
                }

                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        // Non-API failures are given code -1 with a localized generic message.
                        val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        view.showError(apiException.code, apiException.message)
                    }
                }
            })
        addSubscription(subscription)
    }

    fun onUserUpdated(user: User) {
        val userId = user.id
        // This guard stops a second tap from starting a duplicate request for the same user while
        // one is pending.
        if (addingUserIds[userId, false]) return

        addingUserIds.put(userId, true)
        // The view is told about the user before the request starts.
        view.onUserUpdated(user)

        // A friend or a user with an outgoing request goes through removeFriend, and anyone else
        // gets a new friend request.
        val friendAction = if (user.relation?.isFriendOrHasOutgoingRequest == true) {
            removeFriend(user)
        } else {
            addFriendRequest(user)
        }

        val subscription = friendAction
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { addingUserIds.delete(userId) }
            .subscribe(object : SingleSubscriber<User?>() {
                override fun onSuccess(updatedUser: User?) {
                    view.onFriendActionResult(updatedUser!!, true, null)
                }

                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        // On failure the user as it was before the action is returned, together
                        // with the error message.
                        view.onFriendActionResult(user, false, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        view.onFriendActionResult(user, false, apiException.message)
                    }
                }

            })

        addSubscription(subscription)
    }

    private fun addFriendRequest(user: User): Single<User> {
        return friendService.add(user.id)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(ToUserMapper)
    }

    private fun removeFriend(user: User): Single<User> {
        return friendService.remove(user.id)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .map(RemoveFriendMapper(user))
    }

    interface FriendsView : BaseView {
        fun onUsersLoaded(users: List<User>)
        fun onUserUpdated(user: User)
        fun onFriendActionResult(user: User, success: Boolean, message: String?)
    }
}
