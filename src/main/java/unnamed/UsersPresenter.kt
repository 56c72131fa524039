/*
 * Loads the users of one group and adds, invites or uninvites them through network calls that
 * subclasses supply as Singles. Each request is subscribed on the io scheduler, its result reaches
 * the view on the main thread, and each subscription is registered with addSubscription. loadUsers
 * fetches pages, submit runs addSelectedUsers behind a loading dialog, and toggleInvitation
 * reports the updated user back. All three turn any non-API error into an ApiException with code
 * -1 and a localized loading-error message.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * groupType and groupId are fixed for the presenter's lifetime and sent with every fetch;
 * groupType goes to fetchUsers as its value.
 */
abstract class UsersPresenter(view: UsersPresenter.UsersView, val groupType: GroupType, val groupId: Int) : BasePresenter<UsersPresenter.UsersView>(view) {

    companion object {
        private val TAG = EventUsersPresenter::class.java.simpleName
    }

    /**
     * showError, showLoadingDialog and hideLoadingDialog, used below, come through BaseView.
     */
    interface UsersView : BaseView {
        fun showUsers(list: List<User>)
        fun updateUser(user: User, isSuccessful: Boolean)
        fun onUsersAdded()
        fun hideLoading()
    }

    /**
     * Each returns a Single that the methods below subscribe on the io scheduler; cancelInvite and
     * requestInvite take the user's id.
     */
    protected abstract fun addSelectedUsers(): Single<Boolean>
    protected abstract fun cancelInvite(userId: Int): Single<Boolean>
    protected abstract fun requestInvite(userId: Int): Single<Boolean>
    protected abstract fun fetchUsers(offset: Int, limit: Int, query: String?, groupId: Int, groupType: Int): Single<BaseResponse<List<OtherUserResponse>>>

    /**
     * Requests a page of 20 users from offset, optionally filtered by query; for example,
     * loadUsers(40) asks for offset 40 with limit 20. Mapping to User runs on the computation
     * scheduler before the list moves to the main thread.
     */
    fun loadUsers(offset: Int = 0, query: String? = null) {
        addSubscription(fetchUsers(offset, 20, query, groupId, groupType.value)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(UserListMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        // UserListMapper passes a null body through as null, so a null list is shown
                        // as an empty list.
                        view.showUsers(value.orEmpty())
                    }

                    // API errors keep the server's code and message. Any other failure is logged
                    // and shown as code -1 with the generic loading message.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val context: Context = MainApp.instance.applicationContext
                            val errorException = ApiException(-1, context.getString(R.string.data_loading_error_message))
                            view.showError(errorException.code, errorException.message)
                        }
                    }
                }))

    }

    /**
     * The dialog opens before subscribing. doAfterTerminate comes after observeOn, so it closes the
     * dialog on the main thread on both success and error.
     */
    fun submit() {
        view.showLoadingDialog()
        addSubscription(addSelectedUsers()
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(view::hideLoadingDialog)
                .subscribe(object : SingleSubscriber<Boolean>() {
                    override fun onSuccess(value: Boolean) {
                        view.onUsersAdded()
                    }

                    // Unlike loadUsers, errors here pass false as the third showError argument.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val context: Context = MainApp.instance.applicationContext
                            val errorException = ApiException(-1, context.getString(R.string.data_loading_error_message))
                            view.showError(errorException.code, errorException.message, false)
                        }
                    }
                }))
    }

    /**
     * true calls requestInvite and false calls cancelInvite; either way the view gets the outcome
     * through updateUser.
     */
    fun toggleInvitation(user: User, invite: Boolean) {
        val single = if (invite) requestInvite(user.id) else cancelInvite(user.id)

        addSubscription(single
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean>() {
                    override fun onSuccess(value: Boolean) {
                        // After a request, the user is passed back unchanged. After a cancel, the
                        // view gets a copy whose three relation flags are false. Cancelling
                        // assumes eventRelation is non-null, since !! throws otherwise.
                        if (invite) {
                            view.updateUser(user, true)
                        } else {
                            view.updateUser(
                                    user.copy(
                                            eventRelation = user.eventRelation!!.copy(
                                                    isRequested = false,
                                                    isParticipated = false,
                                                    isInvited = false
                                            )
                                    ),
                                    true
                            )
                        }
                    }

                    // On failure the original user is passed with false before the error is shown;
                    // non-API errors become code -1 with the generic message.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.updateUser(user, false)
                            view.showError(error.code, error.message, false)

                        } else {
                            Log.d("Network", error.message, error)
                            val context: Context = MainApp.instance.applicationContext
                            val errorException = ApiException(-1, context.getString(R.string.data_loading_error_message))
                            view.updateUser(user, false)

                            view.showError(errorException.code, errorException.message, false)
                        }
                    }
                }))
    }
}
