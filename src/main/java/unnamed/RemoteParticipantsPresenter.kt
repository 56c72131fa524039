/*
 * Provides server-side participant listing and removal by overriding the two request hooks of
 * ParticipantsPresenter; each forwards its arguments unchanged to an EventService that RestApi
 * creates once per presenter instance and returns the resulting Single.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.EventService

import rx.Single

class RemoteParticipantsPresenter(view: ParticipantsView) : ParticipantsPresenter(view) {
  private val eventService = RestApi.createService(EventService::class.java)

  override fun loadParticipantsRequest(
    eventId: Int,
    pageIndex: Int,
    pageSize: Int,
    filter: Int
  ): Single<BaseResponse<List<OtherUserResponse?>>> {
    return eventService.loadParticipants(eventId, pageIndex, pageSize, filter)
  }

  override fun removeUserRequest(eventId: Int, userId: Int): Single<BaseResponse<Boolean?>> {
    return eventService.removeUser(eventId, userId)
  }

}
