/*
 * Fetches each page for RequestsPresenter from the friends service's requestFromList, passing the
 * page number along with the fixed arguments 30 and 1.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single

class OutgoingRequestsPresenter(view: RequestsView) : RequestsPresenter(view) {

    override fun fetchUsersPage(page: Int): Single<BaseResponse<List<OtherUserResponse?>>> {
        return getFriendsService().requestFromList(page, 30, 1)
    }
}
