/*
 * Supplies the ignore-list endpoints to UserListPresenter: pages come from IgnoreService.list, and
 * removing a user calls IgnoreService.unmute, while the base presenter handles threading, model
 * mapping and view callbacks.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.IgnoreService
import rx.Single

class IgnoredUsersPresenter(view: UserListPresenter.UserListView) : UserListPresenter(view) {

    private val ignoreService: IgnoreService = RestApi.createService(IgnoreService::class.java)

    override fun listUsers(offset: Int, limit: Int): Single<BaseResponse<List<OtherUserResponse>>> {
        return ignoreService.list(offset, limit)
    }

    override fun unblockUser(userId: Int): Single<BaseResponse<Boolean>> {
        return ignoreService.unmute(userId)
    }

}
