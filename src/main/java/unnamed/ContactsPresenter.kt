/*
 * Runs the network work of the friends screens: loading the request, incoming-request and friend
 * lists together, paged search, and adding or removing friends singly, in a batch or by toggle.
 * Service calls run on io and pass through networkTransformer, and most are mapped on computation
 * before reaching a FriendsView. Two fields span calls: loadSubscription lets each search cancel
 * the previous one, and processingUserIds keeps at most one toggle in flight per user. Failures
 * other than ApiException are logged and reported with code -1 and the generic loading message.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import android.util.SparseBooleanArray
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Presenter for the friends screens. Every result below reaches the view on the main thread.
 */
class ContactsPresenter(view: FriendsView) : BasePresenter<ContactsPresenter.FriendsView>(view) {

    /**
     * showError with a third argument comes from BaseView. The add and remove paths always pass
     * false.
     */
    interface FriendsView : BaseView {
        fun showUser(user: User)
        fun showUserUpdated(user: User, isFriend: Boolean)
        fun showUserFailed(user: User, isFriend: Boolean, error: String?)
        fun showUsers(users: List<User>?)
        fun showAllLists(requests: List<User>?, incoming: List<User>?, friends: List<User>?)
        fun showUserLoading(user: User)
        fun removeUserFromList(userId: Int)
        fun onLoadComplete()
    }

    companion object {
        /**
         * Page size used by every list request in this presenter.
         */
        private const val PAGE_SIZE = 20
    }

    /**
     * Both services are created once per presenter and shared by all of its requests.
     */
    private val friendsService = RestApi.createService(FriendsService::class.java)
    private val userService = RestApi.createService(UserService::class.java)

    /**
     * Ids of users whose toggleRelation request is still running, used to ignore repeated taps.
     */
    private val processingUserIds = SparseBooleanArray()
    /**
     * Latest search subscription, kept so that a newer search can cancel it.
     */
    private var loadSubscription: Subscription? = null

    /**
     * Загружаем начальные данные: запросы, приходящие запросы, друзья
     * и ждём пока загрузятся все три источника.
     */
    fun loadInitialData() {
        // Each list is only the first page of PAGE_SIZE users, because no page is passed here.
        val requests = loadRequests()
        val requestsTo = loadIncomingRequests()
        val friends = loadFriends()

        // Zip emits only after all three requests succeed. One failure fails the whole load and no
        // list is shown. ListsZipper turns null lists into empty ones.
        val subscription = Single.zip(requests, requestsTo, friends, ListsZipper)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Triple<List<User>?, List<User>?, List<User>?>>() {
                    override fun onSuccess(lists: Triple<List<User>?, List<User>?, List<User>?>?) {
                        view.showAllLists(lists!!.first, lists.second, lists.third)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(e.code, e.message)
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Поиск пользователь или загрузка друзей по строке запроса [query]
     */
    fun search(page: Int = 0, query: String? = null) {
        // A null or empty query shows a page of friends instead of searching all users.
        val source = if (TextUtils.isEmpty(query)) {
            // query is not forwarded on this path, so friends come back unfiltered from the
            // requested page.
            loadFriends(page)
        } else {
            // A non-empty query searches all users through UserService rather than the friends
            // list.
            searchUsers(page, query)
        }

        // Cancel the previous search so an older, slower response cannot overwrite the results of
        // the newer query.
        loadSubscription?.unsubscribe()

        val subscription = source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(users: List<User>?) {
                        // A null page is shown as an empty list.
                        val list = users ?: emptyList()
                        view.showUsers(list)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(e.code, e.message)
                        }
                    }
                })

        addSubscription(subscription)
        loadSubscription = subscription
    }

    /**
     * Удалить пользователя из друзей
     */
    fun removeFriendById(userId: Int) {
        // The Boolean result is never read. Any successful response, even false or null, removes
        // the row.
        val subscription = friendsService.remove(userId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // Friendship changed, so in-app feed counters are reloaded before the row
                        // is removed.
                        MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                        view.removeUserFromList(userId)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(e.code, e.message)
                        }
                    }

                })

        addSubscription(subscription)
    }

    /**
     * The User from AddFriendResultMapper is ignored. The view is updated from the argument user
     * instead.
     */
    fun addFriend(user: User) {
        val subscription = friendsService.add(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(AddFriendResultMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<User>() {
                    override fun onSuccess(response: User?) {
                        MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                        // The item is marked as friend or outgoing request in group ALL. A user
                        // without a relation gets no view update on success.
                        val relation = user.relation?.copy(hasOutgoingRequest = true,
                                friendsGroupType = GroupType.ALL)
                        relation?.let {
                            view.showUserUpdated(user.copy(relation = it), true)
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // The view gets the unchanged user flagged as not added before the
                            // error is shown.
                            view.showUserUpdated(user, false)
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showUserUpdated(user, false)
                            view.showError(e.code, e.message, false)
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Удаляет пользователя [user] из списка друзей
     */
    fun removeFriend(user: User) {
        // The response value is ignored, and the view gets back the same user object that was
        // passed in.
        val subscription = friendsService.remove(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(response: Boolean?) {
                        view.showUser(user)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // The user is not re-shown on failure; only the error reaches the
                            // view.
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(e.code, e.message, false)
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Добавляет всех пользователей из списка [users] в друзья последовательно
     */
    fun addAllFriends(users: List<User>) {
        // request sequentially, not in parallel
        val iterator = users.iterator()
        // The dialog stays up until the iterator runs out. An empty list hides it at once and
        // still calls onLoadComplete.
        view.showLoadingDialog()
        addFriendsSequentially(iterator)
    }

    /**
     * Each request starts only from the previous one's callback, so at most one add runs at a
     * time. A failed add is skipped and the next user is still tried.
     */
    private fun addFriendsSequentially(iterator: Iterator<User>) {
        // Each next step starts from a callback delivered on the main thread after an asynchronous
        // request, so the chain does not build up on the stack. For users A, B and C: add A, then
        // from its callback B, then C, then the else branch hides the dialog.
        if (iterator.hasNext()) {
            val user = iterator.next()

            val subscription = friendsService.add(user.id)
                    .subscribeOn(Schedulers.io())
                    .compose(networkTransformer())
                    .observeOn(Schedulers.computation())
                    .map(AddFriendBatchMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<User>() {
                        override fun onSuccess(response: User?) {
                            addFriendsSequentially(iterator)
                        }

                        override fun onError(error: Throwable) {
                            if (error is ApiException) {
                                // ApiException failures, like the others, never reach the view and
                                // do not stop the batch.
                                addFriendsSequentially(iterator)
                            } else {
                                // Non-API failures are only logged, and the batch goes on.
                                Log.d("Network", error.message, error)
                                val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                addFriendsSequentially(iterator)
                            }
                        }
                    })

            // If the presenter cancels this subscription, no callback runs, no further users are
            // tried and onLoadComplete is not called.
            addSubscription(subscription)
        } else {
            // loading complete
            view.hideLoadingDialog()
            view.onLoadComplete()
        }
    }

    /**
     * Переключает состояние дружбы пользователя с id [user].id.
     * Т.к. пользователь-друг и пользователь, которому отослан
     * запрос на добавление в друзья имеют одинаковое флаг
     * [biz.cylevik.gifteka.models.users.Relation.isFriendOrHasOutgoingRequest].
     */
    fun toggleRelation(user: User) {
        // Throws if the user has no id.
        val userId = user.id!!
        // A request for this user is already running, so a second tap is ignored.
        if (processingUserIds.get(userId, false)) {
            return
        }

        // For id 7, the first tap stores 7 here, and a second tap during the request finds it and
        // returns. doOnUnsubscribe below deletes the mark when this chain is unsubscribed.
        processingUserIds.put(userId, true)
        view.showUserLoading(user)

        // Friends and users with an outgoing request share one flag, so both are removed. A
        // missing relation counts as not friends and sends an add.
        val operation = if (user.relation?.isFriendOrHasOutgoingRequest ?: false) {
            removeFriendRequest(user)
        } else {
            addFriendRequest(user)
        }

        val subscription = operation
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe { processingUserIds.delete(userId) }
                .subscribe(object : SingleSubscriber<User>() {
                    override fun onSuccess(user: User?) {
                        // Counters are reloaded on every success, because the toggle may have
                        // either added or removed.
                        MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                        // Here user is the mapped result, not the argument. Success is reported
                        // with true and no error message.
                        view.showUserFailed(user!!, true, null)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // Errors are reported with the original argument.
                            view.showUserFailed(user, false, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val e = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showUserFailed(user, false, e.message)
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Uses AddFriendMapper, unlike addFriend and addAllFriends. Its User is what toggleRelation
     * passes to the view.
     */
    private fun addFriendRequest(user: User): Single<User> {
        return friendsService.add(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(AddFriendMapper)
    }

    /**
     * RemoveFriendResultMapper changes the given user's relation in place and returns the same
     * object.
     */
    private fun removeFriendRequest(user: User): Single<User> {
        // This chain has no computation step, so the mapper runs on whatever thread delivers the
        // network result.
        return friendsService.remove(user.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .map(RemoveFriendResultMapper(user))
    }

    /**
     * Загрузка списка друзей текущего пользователя
     */
    private fun loadFriends(page: Int = 0, query: String? = null): Single<List<User>> {
        // Also serves search when the query is empty. Pages start at 0.
        return friendsService.getFriends(page, PAGE_SIZE, query, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(FriendsListMapper)
    }

    /**
     * Ищет пользователей по строке поиска
     */
    private fun searchUsers(page: Int, query: String?): Single<List<User>> {
        // query!! throws on null, and search calls this only with a non-empty query.
        return userService
                .loadUsers(page, PAGE_SIZE, query!!)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(UsersListMapper)
    }

    /**
     * Загрузка списка запросов пользователя
     */
    private fun loadRequests(page: Int = 0): Single<List<User>?> {
        // page defaults to 0, the first page of PAGE_SIZE entries, which is all loadInitialData
        // asks for.
        return friendsService.requestsList(page, PAGE_SIZE, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(RequestsListMapper)
    }

    /**
     * Загрузка приходящих запросов к пользователю
     */
    private fun loadIncomingRequests(page: Int = 0): Single<List<User>?> {
        // Same paging and scheduling as loadRequests, but for requests sent to the current user.
        return friendsService.requestFromList(page, PAGE_SIZE, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(IncomingRequestsMapper)
    }
}
