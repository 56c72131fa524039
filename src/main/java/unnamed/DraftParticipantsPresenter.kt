/*
 * Supplies ParticipantsPresenter with the draft-invite requests for listing and removing users,
 * and returns each Single as it is for the caller to subscribe to.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.DraftInviteService

import rx.Single

/**
 * Source for draft events: the invited users of the draft, listed and removed through
 * DraftInviteService.
 */
class DraftParticipantsPresenter(view: ParticipantsView) : ParticipantsPresenter(view) {
  private val draftInviteService = RestApi.createService(DraftInviteService::class.java)

  @Suppress("UNCHECKED_CAST")
  override fun loadParticipantsRequest(
    eventId: Int,
    pageIndex: Int,
    pageSize: Int,
    filter: Int
  ): Single<BaseResponse<List<OtherUserResponse?>>> {
    // The cast is unchecked: generic arguments are erased, so a mismatch would surface only when
    // the items are read.
    return draftInviteService.listForEvent(eventId, pageIndex, pageSize, filter)
        as Single<BaseResponse<List<OtherUserResponse?>>>
  }

  @Suppress("UNCHECKED_CAST")
  override fun removeUserRequest(eventId: Int, userId: Int): Single<BaseResponse<Boolean?>> {
    // Same unchecked cast, to the Boolean? response that the base presenter expects.
    return draftInviteService.removeUser(eventId, userId) as Single<BaseResponse<Boolean?>>
  }

}
