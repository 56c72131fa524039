/*
 * Runs user actions for a profile screen: loading a user, adding and removing friends, blocking,
 * muting and moving a contact to another group. Each action shows the loading dialog and runs a
 * service call on the io scheduler. It then switches to the main thread and hides the dialog in
 * doAfterTerminate, which closes it after both success and error. Results go to one of the view's
 * show methods, and errors become an ApiException whose code and message reach showError. Every
 * subscription is passed to addSubscription, and requestUser is left to subclasses.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.BlackListService
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.GroupsService
import biz.cylevik.gifteka.data.network.services.IgnoreService
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

abstract class UserActionsPresenter(view: UserActionsView) : BasePresenter<UserActionsPresenter.UserActionsView>(view) {

    /**
     * The four services are built once per presenter instance and are used only by the actions
     * below.
     */
    private val friendsService: FriendsService = RestApi.createService(FriendsService::class.java)
    private val blackListService: BlackListService = RestApi.createService(BlackListService::class.java)
    private val ignoreService: IgnoreService = RestApi.createService(IgnoreService::class.java)
    private val groupsService: GroupsService = RestApi.createService(GroupsService::class.java)

    /**
     * requestUser already returns Single<User>, so unlike the other actions this one applies no
     * networkTransformer step and no mapping.
     */
    fun showUser(userId: Int) {
        view.showLoadingDialog()

        requestUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<User>() {
                    override fun onSuccess(user: User?) {
                        // A non-null user goes to showUser; a null one falls to the elvis branch
                        // and throws from inside onSuccess instead of calling the view.
                        user?.apply {
                            view.showUser(this)
                        }
                                ?: throw NullPointerException()
                    }

                    override fun onError(error: Throwable) {
                        // ApiException keeps the server's code and message, while anything else is
                        // logged and shown as code -1 with the localized
                        // data_loading_error_message. The same mapping repeats in every action
                        // below.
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
     * Adding returns the added user's data, which is turned into a User on the computation
     * scheduler before the main-thread hop.
     */
    fun addFriend(userId: Int) {
        view.showLoadingDialog()

        friendsService.add(userId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it?.toModel() }
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<User?>() {
                    override fun onSuccess(user: User?) {
                        // With a null result the dialog still closes through doAfterTerminate, but
                        // no view method is called.
                        user?.apply {
                            view.showAddedUser(this)
                        }
                    }

                    override fun onError(error: Throwable) {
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
     * The Boolean result of the removal is passed to showBlockState, with null read as false;
     * unlike removeFriendWithState, an error sends only showError.
     */
    fun removeFriend(userId: Int) {
        view.showLoadingDialog()

        friendsService.remove(userId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        view.showBlockState(state ?: false)
                    }

                    override fun onError(error: Throwable) {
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
     * This delegates unchanged to removeFriendWithState, so both names run the same request and
     * view calls.
     */
    fun removeFriendFromList(userId: Int) {
        removeFriendWithState(userId)
    }

    /**
     * This uses the same remove call as removeFriend, but reports the outcome through
     * showFriendState.
     */
    fun removeFriendWithState(userId: Int) {
        view.showLoadingDialog()

        friendsService.remove(userId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        // A null result counts as true, so a null answer leads to
                        // showFriendState(true) while an explicit false passes through as false.
                        view.showFriendState(state ?: true)
                    }

                    override fun onError(error: Throwable) {
                        val exception = if (error is ApiException) {
                            error
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        }

                        with(exception) {
                            // On failure the view first gets showFriendState(false) and only then
                            // the error code and message.
                            view.showFriendState(false)
                            view.showError(code, message)
                        }
                    }

                })
                .also { addSubscription(it) }
    }

    /**
     * blocked picks the call: true sends block(userId) and false sends unblock(userId). Both then
     * go through the same chain.
     */
    fun setBlocked(blocked: Boolean, userId: Int) {
        view.showLoadingDialog()

        val observable = if (blocked) blackListService.block(userId) else blackListService.unblock(userId)
        observable
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        // The result goes to showMuteState with null read as true; onError sends
                        // showMuteState(false) before showError.
                        view.showMuteState(state ?: true)
                    }

                    override fun onError(error: Throwable) {
                        val exception = if (error is ApiException) {
                            error
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        }

                        with(exception) {
                            view.showMuteState(false)
                            view.showError(code, message)
                        }
                    }

                })
                .also { addSubscription(it) }
    }

    /**
     * muted picks mute(userId) or unmute(userId) on ignoreService, in the same way that setBlocked
     * picks its call.
     */
    fun setMuted(muted: Boolean, userId: Int) {
        view.showLoadingDialog()

        val observable = if (muted) ignoreService.mute(userId) else ignoreService.unmute(userId)
        observable
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        // The result goes to showGroupState with null read as true; onError sends
                        // showGroupState(false) before showError.
                        view.showGroupState(state ?: true)
                    }

                    override fun onError(error: Throwable) {
                        val exception = if (error is ApiException) {
                            error
                        } else {
                            Log.d("Network", error.message, error)
                            ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                        }

                        with(exception) {
                            view.showGroupState(false)
                            view.showError(code, message)
                        }
                    }

                })
                .also { addSubscription(it) }
    }

    /**
     * This moves user.id into groupId on the server, then rebuilds the passed-in user locally
     * instead of fetching it again.
     */
    fun changeGroup(user: User, groupId: Int) {
        view.showLoadingDialog()

        groupsService.changeContactGroup(user.id, groupId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        view.hideLoadingDialog()
                    }
                })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        // The Boolean from the server is not read, so any success triggers the
                        // update. The copy replaces only relation.friendsGroupType with
                        // GroupType.parse(groupId); a user whose relation is null keeps a null
                        // relation.
                        view.showUpdatedUser(user.copy(relation = user.relation?.copy(friendsGroupType = GroupType.parse(groupId))))
                    }

                    override fun onError(error: Throwable) {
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
     * Subclasses choose how a user is fetched. The Single is used directly, without
     * networkTransformer or a model mapping.
     */
    protected abstract fun requestUser(userId: Int): Single<User>

    /**
     * This presenter drives these callbacks on the main thread. The Boolean callbacks get the
     * server value with a default for null, and three of them also get false after an error.
     */
    interface UserActionsView : BaseView {
        fun showUser(user: User)
        fun showFriendState(muted: Boolean)
        fun showUpdatedUser(user: User)
        fun showBlockState(blocked: Boolean)
        fun showAddedUser(user: User)
        fun showMuteState(blocked: Boolean)
        fun showGroupState(muted: Boolean)
    }
}
