/*
 * Supplies FriendsBasePresenter's friends request by forwarding offset and count to
 * friendsService; the Single is returned unsubscribed, so the caller chooses threads and
 * subscribes.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single

class MyFriendsPresenter(view: FriendsBasePresenter.FriendsView) : FriendsBasePresenter(view) {

    override fun requestFriends(offset: Int, count: Int): Single<BaseResponse<List<OtherUserResponse>>> {
        // offset and count come from loadFriends. The last two arguments are fixed for this
        // presenter.
        return friendsService.getFriends(offset, count, null, 1)
    }

}
