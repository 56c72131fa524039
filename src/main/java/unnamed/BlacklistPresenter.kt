/*
 * Supplies the blacklist endpoints to UserListPresenter, listing pages through
 * BlackListService.list and removing a user through BlackListService.unblock, while the base
 * presenter handles threading, mapping and view updates.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.BlackListService
import rx.Single

class BlacklistPresenter(view: UserListPresenter.UserListView) : UserListPresenter(view) {

    private val blackListService: BlackListService = RestApi.createService(BlackListService::class.java)

    override fun listUsers(offset: Int, limit: Int): Single<BaseResponse<List<OtherUserResponse>>> {
        return blackListService.list(offset, limit)
    }

    override fun unblockUser(userId: Int): Single<BaseResponse<Boolean>> {
        return blackListService.unblock(userId)
    }

}
