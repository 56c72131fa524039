/*
 * Ties the shared user-list presenter to a published event. Users are listed through
 * UserService.listForEvent. Invites, removals and group invites go to EventService. The group
 * invite answers with an InviteGroupStatus, which NonNullStatusFilter reduces to a Boolean.
 * removeGroup has no counterpart in the base class: it shows a loading dialog while the request
 * runs and reports success through onGroupRemoved.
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
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EventRelationsPresenter(view: View2, entityId: Int) : BaseUsersPresenter(view, entityId) {
    /**
     * Each presenter instance creates its own service clients.
     */
    private val userService: UserService = RestApi.createService(UserService::class.java)
    private val eventService: EventService = RestApi.createService(EventService::class.java)

    /**
     * A null search becomes an empty string, and each page holds up to ten users.
     */
    override fun listUsers(offset: Int, searchValue: String?, entityId: Int, extraId: Int?): Single<BaseResponse<List<OtherUserResponse>>> {
        return userService.listForEvent(offset, PAGE_SIZE, searchValue ?: "", entityId, extraId)
    }

    /**
     * After networkTransformer the service already yields a Boolean, so no mapping is needed.
     */
    override fun inviteUser(userId: Int): Single<Boolean> {
        return eventService
                .invite(entityId, userId)
                .compose(networkTransformer())
    }

    override fun removeUser(relationId: Int, userId: Int): Single<Boolean> {
        return eventService
                .removeUser(relationId, userId)
                .compose(networkTransformer())

    }

    /**
     * A present status maps to true and a null status maps to false.
     */
    override fun inviteGroup(groupType: GroupType): Single<Boolean> {
        return eventService
                .inviteGroup(entityId, groupType.value)
                .compose(networkTransformer())
                .map(NonNullStatusFilter::isNotNull)
    }

    fun removeGroup(groupType: GroupType) {
        // The dialog opens before the request, and doAfterTerminate closes it after either
        // outcome.
        view.showLoadingDialog()
        eventService
                .removeGroup(entityId, groupType.value)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<InviteGroupStatus?>() {
                    // The returned status is not inspected; any success leads to onGroupRemoved.
                    override fun onSuccess(status: InviteGroupStatus?) {
                        view.onGroupRemoved()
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
     * Adapts the nullable group status to the Boolean that inviteGroup must return.
     */
    internal object NonNullStatusFilter {

        fun isNotNull(value: InviteGroupStatus?): Boolean {
            return value != null
        }
    }

    companion object {
        /**
         * Ten users per page for event relations.
         */
        private const val PAGE_SIZE = 10
    }
}
