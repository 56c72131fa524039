/*
 * Pages through users for a search screen. fetchUsers picks the source from the search text:
 * friends when it is empty, the user search otherwise. loadUsers unwraps the response, maps it to
 * User models on the computation scheduler and hands the page to showUsers on the main thread, or
 * shows an error.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Collections

class UserSearchPresenter(view: View2) : BasePresenter<UserSearchPresenter.View2>(view) {
    /**
     * Both service clients are created when the presenter is built.
     */
    private val userService: UserService = RestApi.createService(UserService::class.java)
    private val friendsService: FriendsService = RestApi.createService(FriendsService::class.java)

    /**
     * With the defaults, the first page of friends is loaded, because there is no search text.
     */
    fun loadUsers(offset: Int = 0, searchValue: String? = null) {
        fetchUsers(offset, searchValue)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(SearchUsersMapper::toUsers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        // A null mapped list is shown as an empty list.
                        view.showUsers(value ?: Collections.emptyList<User>())
                    }

                    override fun onError(error: Throwable) {
                        // Server errors keep their own code and message. Other failures are logged
                        // and shown with code -1 and the generic loading message.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)

                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message).let {
                                ApiException(-1, it)
                            }.let {
                                view.showError(it.code, it.message)
                            }
                        }
                    }
                })
    }

    // Without a search value the user's friends are listed instead
    private fun fetchUsers(offset: Int, searchValue: String?): Single<BaseResponse<List<OtherUserResponse>>> {
        // TextUtils.isEmpty treats both null and "" as empty, so either one lists friends. Text
        // such as "a" runs a user search instead.
        return if (TextUtils.isEmpty(searchValue)) {
            friendsService.getFriends(offset, PAGE_SIZE, null, 1)
        } else {
            // The elvis only satisfies the type, since searchValue is non-empty on this branch.
            userService.loadUsers(offset, PAGE_SIZE, searchValue ?: "")
        }
    }

    internal object SearchUsersMapper {

        /**
         * A null response list stays null and is shown as an empty list.
         */
        fun toUsers(userResponses: List<OtherUserResponse>?): List<User>? {
            return userResponses?.map { it.toModel() }
        }
    }

    interface View2 : BaseView {

        fun showUsers(users: List<User>)
    }

    companion object {
        /**
         * Twenty users per page, twice the page size of the relation presenters.
         */
        private const val PAGE_SIZE = 20
    }
}
