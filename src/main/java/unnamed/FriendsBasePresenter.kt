/*
 * Loads a page of friends for a view and turns each server entry into a User model. loadFriends
 * asks requestFriends, which each subclass supplies, for the data on the io scheduler. It maps
 * each OtherUserResponse with toModel on the computation scheduler. It then delivers on the main
 * thread either a list to showFriends or a code and message to showError. The resulting
 * subscription is handed to addSubscription.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import java.util.Collections
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class FriendsBasePresenter(view: FriendsView) : BasePresenter<FriendsBasePresenter.FriendsView>(view) {

    /**
     * The service is created once per presenter and is open to subclasses, which can use it inside
     * requestFriends.
     */
    protected val friendsService = RestApi.createService(FriendsService::class.java)

    /**
     * The page size is fixed at 20 and only the offset comes from the caller, so loadFriends(40)
     * calls requestFriends(40, 20) and the default call asks for (0, 20).
     */
    fun loadFriends(offset: Int = 0) {
        requestFriends(offset, 20)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it?.map { response -> response.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(friends: List<User>?) {
                        // A null list reaches the view as an empty list, so showFriends is never
                        // called with null.
                        view.showFriends(friends ?: Collections.emptyList())
                    }

                    override fun onError(error: Throwable) {
                        // Server errors keep their own code and message; any other throwable is
                        // logged under the Network tag and replaced by code -1 with the localized
                        // data_loading_error_message text.
                        val exception = if (error is ApiException) {
                            error
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        }

                        with(exception) {
                            view.showError(code, message)
                        }
                    }

                })
                .also { addSubscription(it) }
    }

    /**
     * Subclasses decide which friends list is fetched; count always arrives as 20 from
     * loadFriends.
     */
    protected abstract fun requestFriends(offset: Int, count: Int): Single<BaseResponse<List<OtherUserResponse>>>

    interface FriendsView : BaseView {
        fun showFriends(friends: List<User>)
    }
}
