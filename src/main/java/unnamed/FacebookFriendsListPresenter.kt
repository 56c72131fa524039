/*
 * Pages a user's Facebook friends from UserService into a view. The paging state is two fields:
 * query, sent as the request's first argument, and afterToken, the cursor from the last reply. To
 * start over, callers call clearAfterToken, optionally setQuery, and then loadFriends. Each reply
 * stores its cursor before the view sees the page, and an empty page that still has a cursor is
 * skipped by requesting again.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import java.util.Collections
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class FacebookFriendsListPresenter(view: FacebookFriendsListPresenter.FriendsView) : BasePresenter<FacebookFriendsListPresenter.FriendsView>(view) {
    private val usersService: UserService = RestApi.createService(UserService::class.java)
    /**
     * The query starts as the Facebook access token. A null or empty query skips the request
     * entirely.
     */
    private var query: String? = FacebookAuth.getAccessToken()
    /**
     * A null afterToken asks for the first page. After a response, null means the server gave no
     * further page.
     */
    private var afterToken: String? = null

    interface FriendsView : BaseView {
        fun showFriends(list: List<User>, reset: Boolean)
        fun onSkipTour()
    }

    /**
     * Leaves afterToken untouched, so the new query continues from the old cursor unless
     * clearAfterToken is also called.
     */
    fun setQuery(query: String?) {
        this.query = query
    }

    /**
     * Clearing the cursor makes the next loadFriends call start again from the first page.
     */
    fun clearAfterToken() {
        afterToken = null
    }

    fun loadFriends() {
        if (TextUtils.isEmpty(query)) {
            // With no query, an empty list is shown as a reset, and then the tour is skipped.
            view.showFriends(Collections.emptyList(), true)
            view.onSkipTour()
        } else {
            // Pages hold 15 items and a null cursor is sent as an empty string. The map that
            // stores afterToken runs after the first observeOn, so onSuccess reads the cursor from
            // this same reply.
            usersService
                .getFromFacebook(query!!, 15, afterToken ?: "")
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map { response ->
                    afterToken = response.after
                    // A null friends list counts as an empty page; if a cursor came with it, that
                    // leads to another request.
                    if (response.friends != null) {
                        response.friends.map { it.toModel() }
                    } else {
                        Collections.emptyList<User>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>>() {
                    override fun onSuccess(list: List<User>?) {
                        // An empty page with more pages left loads the next one
                        if (list!!.isEmpty() && afterToken != null) {
                            // Every empty page with a cursor triggers another request. This
                            // continues until a page is non-empty or no cursor comes back.
                            loadFriends()
                        } else {
                            // The second argument is true only when the response carried no
                            // further cursor.
                            view.showFriends(list, afterToken == null)
                        }
                    }

                    // Error handling matches the other presenters: the server's code and message,
                    // or -1 with the generic loading-error string.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.getApplicationContext()
                                .getString(R.string.data_loading_error_message)
                            val data = ApiException(-1, errorMsg)
                            view.showError(data.code, data.message)
                        }
                    }
                })
        }
    }

    companion object
}
