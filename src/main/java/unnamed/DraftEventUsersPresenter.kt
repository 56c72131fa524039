/*
 * Supplies the network calls that UsersPresenter needs for a draft event: listing users, inviting
 * a whole group, and inviting or removing one user. Each method returns an unsubscribed rx Single,
 * so the caller decides when to run it. The services are created once per presenter. Invite and
 * removal calls are addressed by groupId, and the group invite also sends the group type's value.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.data.network.services.DraftInviteService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.GroupType
import rx.Single

class DraftEventUsersPresenter(view: UsersPresenter.UsersView, groupType: GroupType, groupId: Int) : UsersPresenter(view, groupType, groupId) {
    private val userService = RestApi.createService(UserService::class.java)
    private val draftEventService = RestApi.createService(DraftEventService::class.java)
    private val draftInviteService = RestApi.createService(DraftInviteService::class.java)

    /**
     * A null query is sent as an empty string, so the service always receives a non-null search
     * term.
     */
    override fun fetchUsers(eventId: Int, page: Int, query: String?, perPage: Int, type: Int): Single<BaseResponse<List<OtherUserResponse>>> =
            userService.listForDraftEvent(eventId, page, query ?: "", perPage, type)

    override fun addSelectedUsers(): Single<Boolean>  =
            draftInviteService
                    .inviteGroup(groupId, groupType.value)
                    .compose(networkTransformer())

    /**
     * The invite endpoint yields the invited user's response, which is mapped to true when it is
     * non-null and false when it is null.
     */
    override fun requestInvite(userId: Int): Single<Boolean> =
            draftInviteService
                    .invite(groupId, userId)
                    .compose(networkTransformer())
                    .map(ResponseNotNullFilter.instance)

    override fun cancelInvite(userId: Int): Single<Boolean>  =
            draftInviteService
                    .removeUser(groupId, userId)
                    .compose(networkTransformer())
}
