/*
 * Supplies UsersPresenter's network calls for an existing event and adds removeGroup, which runs
 * its own request and reports the outcome to the view. The list, invite and cancel methods return
 * unsubscribed Singles for the caller to run. removeGroup subscribes by itself: the request runs
 * on the io scheduler and its result is observed on the main thread. The subscription is
 * registered through addSubscription, so the base presenter can track it.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.data.network.services.InviteGroupStatus
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.GroupType
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber

class EventUsersPresenter(view: UsersPresenter.UsersView, groupType: GroupType, groupId: Int) : UsersPresenter(view, groupType, groupId) {
    private val userService: UserService = RestApi.createService(UserService::class.java)
    private val eventService: EventService = RestApi.createService(EventService::class.java)

    /**
     * A null query is sent as an empty string, as in the other list call.
     */
    override fun fetchUsers(eventId: Int, page: Int, query: String?, perPage: Int, type: Int): Single<BaseResponse<List<OtherUserResponse>>> =
            userService.listForEvent(eventId, page, query ?: "", perPage, type)

    /**
     * The group invite reports true only when the server returns a non-null InviteGroupStatus,
     * using the shared InviteStatusNotNullFilter.
     */
    override fun addSelectedUsers(): Single<Boolean> =
            eventService
                    .inviteGroup(groupId, groupType.value)
                    .compose(networkTransformer())
                    .map(InviteStatusNotNullFilter.instance)


    /**
     * The loading dialog is shown before subscribing. doOnUnsubscribe hides it again when the
     * subscription ends, so no separate hide call is needed on the error path.
     */
    public fun removeGroup() {
        view.showLoadingDialog()
        addSubscription(
                eventService
                        .removeGroup(groupId, groupType.value)
                        .subscribeOn(RxSchedulers.io())
                        .compose(networkTransformer())
                        .observeOn(RxSchedulers.mainThread())
                        .doOnUnsubscribe { view.hideLoadingDialog() }
                        .subscribe(object : SingleSubscriber<InviteGroupStatus?>() {
                            override fun onSuccess(inviteGroupStatus: InviteGroupStatus?) {
                                view.hideLoading()
                            }

                            // ApiException errors keep their server code and message. Any other
                            // throwable is logged under the Network tag and replaced by code -1
                            // with the generic data-loading message from resources. Both branches
                            // pass false as the third argument.
                            override fun onError(e: Throwable) {
                                if (e is ApiException) {
                                    view.showError(e.code,e.message,false)
                                }
                                else {
                                    Log.d("Network", e.message, e)
                                    val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(error.code, error.message,false)
                                }
                            }

                        })
        )


    }

    /**
     * Unlike the group invite, this call is returned without a null-status mapping.
     */
    override fun requestInvite(userId: Int): Single<Boolean> =
            eventService
                    .invite(groupId, userId)
                    .compose(networkTransformer())

    override fun cancelInvite(userId: Int): Single<Boolean> =
            eventService
                    .removeUser(groupId, userId)
                    .compose(networkTransformer())


}
