/*
 * Supplies FriendsBasePresenter with pages of one given user's friends by forwarding the stored
 * userId, with the caller's offset and limit, to friendsService.getFriendsOfUser.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single

class OtherUserFriendsPresenter(view: FriendsBasePresenter.FriendsView, private val userId: Int) : FriendsBasePresenter(view) {

    override fun requestFriends(offset: Int, limit: Int): Single<BaseResponse<List<OtherUserResponse>>> {
        return friendsService.getFriendsOfUser(userId, offset, limit, 1)
    }
}
