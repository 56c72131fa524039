/*
 * Holds the shared logic for screens that list users tied to one entity and invite or remove them,
 * singly or by group. Subclasses supply the four network calls, and the public methods build the
 * Rx chains around them. Each chain subscribes on the io scheduler, delivers on the main thread to
 * View2, and adds its subscription to subscriptions. Every error path works the same way: an
 * ApiException is shown with its own code and message. Any other throwable is logged and turned
 * into code -1 with the generic data-loading message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Collections

/**
 * entityId is protected so subclasses can put it into their own service calls.
 */
abstract class BaseUsersPresenter(view: View2, protected val entityId: Int) : BasePresenter<BaseUsersPresenter.View2>(view) {

    /**
     * Returns one page of users starting at offset. loadUsers always passes null for extraId.
     */
    protected abstract fun listUsers(offset: Int, searchValue: String?, entityId: Int, extraId: Int?): Single<BaseResponse<List<OtherUserResponse>>>
    protected abstract fun inviteUser(userId: Int): Single<Boolean>
    /**
     * relationId names the existing relation that the user is taken out of.
     */
    protected abstract fun removeUser(relationId: Int, userId: Int): Single<Boolean>
    protected abstract fun inviteGroup(groupType: GroupType): Single<Boolean>

    /**
     * With the defaults, the first page is loaded with no search. Callers raise offset to fetch
     * later pages.
     */
    fun loadUsers(offset: Int = 0, searchValue: String? = null) {
        // networkTransformer unwraps the response after the io call. The mapping to User models
        // then runs on the computation scheduler, and only the result reaches the main thread.
        listUsers(offset, searchValue, entityId, null)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(UserListMapper::toUsers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        // A null list, for example from a null response payload that the mapper
                        // turned into null, is shown as an empty list, so showUsers never gets
                        // null.
                        view.showUsers(value ?: Collections.emptyList<User>())
                    }

                    override fun onError(error: Throwable) {
                        // Server-side failures keep their own code and message for the view.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)

                            // Any other failure gets the fixed code -1 and a localized message
                            // read through the application context.
                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message).let {
                                ApiException(-1, it)
                            }.let {
                                view.showError(it.code, it.message)
                            }
                        }
                    }
                })
                .also { subscriptions.add(it) }
    }

    /** Invites the user when [invited] is true, otherwise removes them from the relation. */
    fun inviteUser(relationId: Int, user: User, invited: Boolean) {
        (if (invited) inviteUser(user.id) else removeUser(relationId, user.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean>() {
                    // The Boolean result is not checked; reaching onSuccess alone updates the row.
                    override fun onSuccess(value: Boolean) {
                        if (invited) {
                            view.updateUser(user, true)
                        } else {
                            // Removal requires user.eventRelation to be non-null. Only isInvited
                            // changes in the copy, so the row shows the user as no longer invited.
                            view.updateUser(user.copy(eventRelation = user.eventRelation!!.copy(isInvited = false)), true)
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // On failure the unchanged user is sent back with byNetworkResponse
                            // false, before the error is shown.
                            view.updateUser(user, false)
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)

                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message).let {
                                ApiException(-1, it)
                            }.let {
                                view.updateUser(user, false)
                                view.showError(it.code, it.message, false)
                            }
                        }
                    }
                })
                .also { subscriptions.add(it) }
    }

    fun inviteGroupWithLoading(groupType: GroupType) {
        // The dialog opens before the request. doAfterTerminate closes it after both success and
        // error, and before the subscriber callbacks run.
        view.showLoadingDialog()
        inviteGroup(groupType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Boolean>() {
                    override fun onSuccess(value: Boolean) {
                        // The Boolean result is ignored; reaching onSuccess alone counts as the
                        // group being invited.
                        view.onGroupInvited()
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)

                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message).let {
                                ApiException(-1, it)
                            }.let {
                                view.showError(it.code, it.message, false)
                            }
                        }
                    }
                })
                .also { subscriptions.add(it) }
    }

    /**
     * Wrapped in an object so that a method reference can be passed to map. A null response list
     * stays null and becomes an empty list in onSuccess.
     */
    internal object UserListMapper {

        fun toUsers(userResponses: List<OtherUserResponse>?): List<User>? {
            return userResponses?.map { it.toModel() }
        }
    }

    /**
     * Both subclass screens implement this contract. showDraftEvent is called only by the draft
     * presenter, and onGroupRemoved only by the event presenter.
     */
    interface View2 : BaseView {
        fun showUsers(users: List<User>)
        fun showDraftEvent(event: DraftEvent)
        fun updateUser(user: User?, byNetworkResponse: Boolean)
        fun onGroupInvited()
        fun onGroupRemoved()
    }
}
