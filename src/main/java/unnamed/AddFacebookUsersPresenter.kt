/*
 * Backs a Facebook friends screen: loadFacebookFriends walks the friend list page by page with
 * afterCursor as shared state, while toggleInvite and setFriendship each send one request and
 * answer through onUserUpdated with the row's position. Requests run on the io scheduler, mapping
 * runs on computation, and every result reaches the view on the main thread. Draft events route
 * invites and removals through a separate service, whose responses are reshaped to match the event
 * service's.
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
import biz.cylevik.gifteka.data.network.services.DraftInviteService
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.functions.Func1
import java.util.Collections

/**
 * Loads Facebook friends page by page and performs friend and invite actions, reporting each
 * result to the view by position.
 */
class AddFacebookUsersPresenter(view: FacebookFriendsView) : BasePresenter<AddFacebookUsersPresenter.FacebookFriendsView>(view) {

    /**
     * Service fields are created once and shared by all requests of this presenter.
     */
    private val userService: UserService
    /**
     * "after" marks that no page has been fetched yet, and null marks that the last page has been
     * reached. resetCursor restores the starting value.
     */
    private var afterCursor: String? = "after"
    private val eventService: EventService
    private val friendsService: FriendsService
    /**
     * Used instead of eventService whenever isDraft is true.
     */
    private val draftInviteService = RestApi.createService(DraftInviteService::class.java)
    /**
     * Read once at construction. A token obtained later is not seen unless this property is
     * reassigned.
     */
    var accessToken: String?

    init {
        userService = RestApi.createService(UserService::class.java)
        eventService = RestApi.createService(EventService::class.java)
        friendsService = RestApi.createService(FriendsService::class.java)
        accessToken = FacebookAuth.getAccessToken()
    }


    /**
     * Call before reloading from the top; once the last page has loaded, loadFacebookFriends
     * returns only empty lists until this runs.
     */
    fun resetCursor() {
        afterCursor = "after"
    }

    fun loadFacebookFriends() {
        // Once the cursor is null, no request is made; the view just gets an empty list flagged as
        // the end.
        if (afterCursor == null) {
            view.showFriends(Collections.emptyList(), true)
            return
        }

        // Without a token, the view is told that the list is finished and empty, and no request is
        // made.
        if (TextUtils.isEmpty(accessToken)) {
            view.showFriends(Collections.emptyList(), true)
            view.showEmpty()
            return
        }

        // Each request asks for 15 friends starting at the current cursor.
        userService
                .getFromFacebook(accessToken!!, 15, afterCursor!!)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map({
                    // The cursor is advanced before delivery, and a null cursor marks the last
                    // page. A null friends list becomes an empty list.
                    afterCursor = it.after
                    // Each friend response becomes a User through toModel.
                    return@map it.friends?.map { it.toModel() } ?: Collections.emptyList<User>()
                })
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>>() {
                    override fun onSuccess(users: List<User>?) {
                        // An empty page that still has a next cursor triggers the next request
                        // immediately. For example, two empty pages followed by five friends
                        // deliver only the five.
                        if (users!!.isEmpty() && afterCursor != null) {
                            loadFacebookFriends()
                        } else {
                            // The second argument is true only when no further pages remain.
                            view.showFriends(users, afterCursor == null)
                        }
                    }

                    // API errors pass the server code and message. Other failures are logged and
                    // shown with code -1 and a generic message.
                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(error.code, error.message)
                        }
                    }
                })
    }

    /**
     * Both helpers return a Single of BaseResponse<Boolean?>, and after networkTransformer the
     * subscriber receives a Boolean?.
     */
    private fun inviteRequest(eventId: Int, userId: Int, isDraft: Boolean): Single<BaseResponse<Boolean?>> {
        // A draft invite counts as true when its result is present and false when absent, and
        // keeps its error, so a response with no result becomes false.
        if (isDraft) return draftInviteService.invite(eventId, userId).map<BaseResponse<Boolean?>> { BaseResponse(it.result != null, it.error) }
        return eventService.invite(eventId, userId)
    }

    private fun removeUserRequest(eventId: Int, userId: Int, isDraft: Boolean): Single<BaseResponse<Boolean?>> {
        // The draft removal response is passed through unchanged, only widened to the shared type.
        if (isDraft) return draftInviteService.removeUser(eventId, userId).map<BaseResponse<Boolean?>> { it }
        return eventService.removeUser(eventId, userId)
    }

    /**
     * isInvite selects invite or removal. The view always gets the same user and position back,
     * with true on success and false on any failure.
     */
    fun toggleInvite(eventId: Int, user: User, isInvite: Boolean, position: Int, isDraft: Boolean) {
        // The isDraft flag picks the service inside each helper, so all four combinations share
        // one pipeline.
        val request = if (isInvite) inviteRequest(eventId, user.id, isDraft) else removeUserRequest(eventId, user.id, isDraft)
        addSubscription(request
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    // The returned Boolean is ignored; any success is reported as true.
                    override fun onSuccess(inviteGroupResponse: Boolean?) {
                        view.onUserUpdated(user, true, position)
                    }

                    override fun onError(e: Throwable) {
                        // Both failure branches end the same way for the view: the user and
                        // position come back with false, and no message is shown.
                        if (e is ApiException) {
                            view.onUserUpdated(user, false, position)
                        } else {
                            Log.d("Network", e.message, e)
                            val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.onUserUpdated(user, false, position)
                        }
                    }
                }))
    }

    /**
     * true adds the friend and false removes them.
     */
    fun setFriendship(user: User, isFriend: Boolean, position: Int) {
        if (isFriend) {
            addFriend(user, position)
        } else {
            removeFriend(user, position)
        }
    }

    /**
     * Converts a server user response into the User model.
     */
    private class UserMappingFunc : Func1<OtherUserResponse?, User> {

        /**
         * call forwards to this after asserting the response is non-null.
         */
        fun toUser(response: OtherUserResponse): User {
            return response.toModel()
        }

        override fun call(response: OtherUserResponse?): User {
            return toUser(response!!)
        }

        companion object {

            /**
             * One shared stateless instance, reused by every addFriend request.
             */
            val instance = UserMappingFunc()
        }
    }

    private fun addFriend(user: User, position: Int) {
        addSubscription(
                friendsService.add(user.id)
                        .subscribeOn(RxSchedulers.io())
                        .compose(networkTransformer())
                        .observeOn(RxSchedulers.computation())
                        .map(UserMappingFunc.instance)
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<User>() {
                            // Reports the user returned by the server rather than the one passed
                            // in, so the view receives the updated relation.
                            override fun onSuccess(o: User?) {
                                view.onUserUpdated(o!!, true, position)
                            }

                            // On failure, the original user is reported with false and the error
                            // message is shown as a toast.
                            override fun onError(e: Throwable) {
                                // Non-API failures are also logged, and their toast shows a
                                // generic loading message instead of a server one.
                                if (e is ApiException) {
                                    view.onUserUpdated(user, false, position)
                                    MainApp.instance.showToastMessage(e.message)
                                } else {
                                    Log.d("Network", e.message, e)
                                    val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.onUserUpdated(user, false, position)
                                    MainApp.instance.showToastMessage(error.message)
                                }
                            }
                        })
        )
    }

    private fun removeFriend(user: User, position: Int) {
        addSubscription(
                friendsService.remove(user.id)
                        .subscribeOn(RxSchedulers.io())
                        .compose(networkTransformer())
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<Boolean?>() {
                            override fun onSuccess(response: Boolean?) {
                                // The removal response carries no user, so the relation is updated
                                // locally. If relation is null, the user is left as it was.
                                user.relation?.isFriend = false
                                user.relation?.hasOutgoingRequest = false
                                // The same user object is handed back, now with its relation
                                // changed.
                                view.onUserUpdated(user, true, position)
                            }

                            override fun onError(e: Throwable) {
                                // Failures are reported exactly as in addFriend: false for the
                                // row, then a toast.
                                if (e is ApiException) {
                                    view.onUserUpdated(user, false, position)
                                    MainApp.instance.showToastMessage(e.message)
                                } else {
                                    Log.d("Network", e.message, e)
                                    val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.onUserUpdated(user, false, position)
                                    MainApp.instance.showToastMessage(error.message)
                                }
                            }
                        })
        )
    }

    /**
     * Implemented by the screen; every callback arrives on the main thread.
     */
    interface FacebookFriendsView : BaseView {

        /**
         * showEmpty is true when no further pages remain.
         */
        fun showFriends(friends: List<User>, showEmpty: Boolean)

        /**
         * The boolean reports whether the request succeeded, not the friendship state: a
         * successful removal also passes true.
         */
        fun onUserUpdated(user: User, isFriend: Boolean, position: Int)

        /**
         * Called only when no access token is available, right after an empty final page.
         */
        fun showEmpty()
    }

    companion object
}
