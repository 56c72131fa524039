/*
 * Ties the shared user-list presenter to a draft event, with entityId as the draft id in every
 * call. Users are listed through UserService. Single and group invitations and removals go to
 * DraftInviteService. createEvent runs the draft through DraftEventService. On success it posts
 * the new event id on MainApp.bus and then hands the mapped DraftEvent to the view.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.data.network.services.DraftInviteService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DraftEventRelationsPresenter(view: View2, entityId: Int) : BaseUsersPresenter(view, entityId) {
    /**
     * Each presenter instance creates its own three service clients at construction.
     */
    private val userService: UserService = RestApi.createService(UserService::class.java)
    private val draftInviteService: DraftInviteService = RestApi.createService(DraftInviteService::class.java)
    private val draftEventService: DraftEventService = RestApi.createService(DraftEventService::class.java)

    /**
     * A null search is sent as an empty string, and pages hold ten users. With offset 0, up to ten
     * users are asked for.
     */
    override fun listUsers(offset: Int, searchValue: String?, entityId: Int, extraId: Int?): Single<BaseResponse<List<OtherUserResponse>>> {
        return userService.listForDraftEvent(offset, PAGE_SIZE, searchValue ?: "", entityId, extraId)
    }

    /**
     * The invite call answers with a user response. Mapping through NonNullResponseFilter turns a
     * present body into true and a null one into false.
     */
    override fun inviteUser(userId: Int): Single<Boolean> {
        return draftInviteService
                .invite(entityId, userId)
                .compose(networkTransformer())
                .map(NonNullResponseFilter::isNotNull)
    }

    /**
     * The service Boolean is passed through unchanged after networkTransformer unwraps it.
     */
    override fun removeUser(relationId: Int, userId: Int): Single<Boolean> {
        return draftInviteService
                .removeUser(relationId, userId)
                .compose(networkTransformer())

    }

    /**
     * groupType.value is the value sent to the server for the group.
     */
    override fun inviteGroup(groupType: GroupType): Single<Boolean> {
        return draftInviteService
                .inviteGroup(entityId, groupType.value)
                .compose(networkTransformer())
    }

    /**
     * The loading dialog stays up until the run call finishes, whether it succeeds or fails.
     */
    fun createEvent() {
        view.showLoadingDialog()
        draftEventService
                .run(entityId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .map(DraftEventMapper::toModel)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<DraftEvent>() {
                    override fun onSuccess(event: DraftEvent?) {
                        // Requires a non-null mapped event. The id is posted as an EventIdHolder
                        // before showDraftEvent, so bus subscribers get it first.
                        MainApp.bus.post(CreateEventActivity.EventIdHolder(event!!.id))
                        view.showDraftEvent(event)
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
     * Turns a nullable user response into the Boolean that inviteUser must return.
     */
    internal object NonNullResponseFilter {

        fun isNotNull(value: OtherUserResponse?): Boolean {
            return value != null
        }
    }

    /**
     * Wraps the toModel extension so that map can take a method reference.
     */
    internal object DraftEventMapper {

        fun toModel(eventResponse: DraftEventResponse): DraftEvent {
            return eventResponse.toModel()
        }
    }

    companion object {
        /**
         * Ten users per page for draft relations.
         */
        private const val PAGE_SIZE = 10
    }
}
