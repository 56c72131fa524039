/*
 * Loads the user's Facebook friends page by page and adds a chosen list of them as friends,
 * reporting every outcome to a FriendsView. loadFriends keeps the paging cursor in afterCursor
 * between calls, so call resetAfterCursor before loading again from the first page.
 * setFacebookToken replaces the token read from FacebookAuth when the presenter is created.
 * addFriends sends one add request at a time, starting each from the previous request's callback,
 * then hides the loading dialog and signals completion. All results are delivered on the Android
 * main thread.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.android.schedulers.AndroidSchedulers

class FacebookFriendsPresenter(view: FriendsView) : BasePresenter<FacebookFriendsPresenter.FriendsView>(view) {

    /**
     * Представление для поиска Facebook-друзей.
     */
    interface FriendsView : BaseView {

        /**
         * Отображает список друзей.
         * @param friends Список друзей.
         */
        fun showFriends(friends: List<User>, isFirstPage: Boolean)

        /**
         * Отображает пустой список друзей.
         */
        fun showEmptyState()

        /**
         * Вызывается после обработки всех друзей из списка.
         */
        fun onAllFriendsAdded()

    }

    /**
     * Each service is created once per presenter and reused for every request.
     */
    private val userService = RestApi.createService(UserService::class.java)
    private val eventService = RestApi.createService(EventService::class.java)
    private val friendsService = RestApi.createService(FriendsService::class.java)

    /**
     * Токен Facebook, необходимый для получения списка друзей.
     */
    private var facebookToken = FacebookAuth.getAccessToken()

    /**
     * Курсор следующей страницы списка друзей.
     */
    private var afterCursor: String? = null


    /**
     * Устанавливает [token] токен Facebook, необходимый для получения списка друзей.
     */
    fun setFacebookToken(token: String?) {
        // Only later loadFriends calls read the token. A null or empty token sends them to the
        // empty-state path.
        facebookToken = token
    }

    /**
     * Обнуляет [afterCursor], чтобы следующая загрузка началась с первой страницы.
     */
    fun resetAfterCursor() {
        // Without this reset, the next loadFriends continues from the last stored cursor.
        afterCursor = null
    }

    /**
     * Загружает список Facebook-друзей.
     */
    fun loadFriends() {
        // TextUtils.isEmpty treats null and "" alike. With no token, no request is made: the view
        // gets an empty page flagged as first, followed by the empty state.
        if (TextUtils.isEmpty(facebookToken)) {
            view.showFriends(emptyList(), true)
            view.showEmptyState()
        } else {
            // Asks for 7 friends per page, sending an empty string when there is no cursor yet.
            // The !! holds because this branch runs only when the token is non-empty.
            userService.getFromFacebook(facebookToken!!, 7, afterCursor ?: "")
                    .subscribeOn(RxSchedulers.io())
                    .compose(networkTransformer())
                    .observeOn(RxSchedulers.mainThread())
                    .map { response ->
                        afterCursor = response.after
                        // The cursor is stored before the subscriber runs, so the subscriber sees
                        // the next-page cursor. A null friends list becomes an empty list.
                        val usersList = response.friends?.mapTo(ArrayList(response.friends!!.size)) { it.toModel() }
                                ?: emptyList()
                        return@map usersList
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result ->
                                if (result.isEmpty() && afterCursor != null) {
                                    // An empty page that still has a next cursor triggers another
                                    // request straight away. For example, if the response has no
                                    // friends but after is "X", the page after "X" is loaded
                                    // without showing anything.
                                    loadFriends()
                                } else {
                                    // The flag passed is true exactly when the latest response
                                    // carried no after cursor.
                                    view.showFriends(result, afterCursor == null)
                                }
                            },
                            { e ->
                                if (e is ApiException) {
                                    // API errors keep their own code and message. Any other error
                                    // is logged and reported with code -1 and the generic
                                    // loading-error text.
                                    view.showError(e.code, e.message)
                                } else {
                                    Log.d("Network", e.message, e)
                                    val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(apiError.code, apiError.message)
                                }
                            }
                    )
        }
    }

    /**
     * Добавление [friendsList] Facebook-друзей в друзья.
     */
    fun addFriends(friendsList: List<User>) {
        // The dialog stays up for the whole chain and is hidden only when the iterator is
        // exhausted.
        view.showLoadingDialog()
        addNextFriend(friendsList.iterator())
    }

    /**
     * Добавляет в друзья очередного Facebook-друга из итератора [friendIterator]
     * и вызывает этот же метод для следующего друга из итератора.
     */
    private fun addNextFriend(friendIterator: Iterator<User>) {
        // Once the iterator is empty, the chain ends here. An empty list therefore hides the
        // dialog and calls onAllFriendsAdded at once.
        if (friendIterator.hasNext()) {
            val friend = friendIterator.next()
            // Each request is registered through addSubscription. The mapped result is ignored,
            // because only completion decides when to move on.
            addSubscription(friendsService.add(friend.id)
                    .subscribeOn(RxSchedulers.io())
                    .compose(networkTransformer())
                    .observeOn(RxSchedulers.mainThread())
                    .map { it?.toModel() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result -> addNextFriend(friendIterator) },
                            { e ->
                                if (e is ApiException) {
                                    // A failed add is reported with false as the third argument,
                                    // and the chain then continues. For example, with three
                                    // friends where the second fails, the view gets one error and
                                    // the third is still sent.
                                    view.showError(e.code, e.message, false)
                                    addNextFriend(friendIterator)
                                } else {
                                    // Non-API failures are logged and then take the same
                                    // continue-after-error path with code -1.
                                    Log.d("Network", e.message, e)
                                    val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(apiError.code, apiError.message, false)
                                    addNextFriend(friendIterator)
                                }
                            }
                    ))
        } else {
            view.hideLoadingDialog()
            view.onAllFriendsAdded()
        }
    }

    companion object

}
