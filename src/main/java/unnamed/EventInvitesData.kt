/*
 * Holds a single instance, reached through instance(). Each loadEventInvites call starts a fresh
 * request, converts the non-null entries, and replaces the badge cache's list on the main thread.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventInviteResponse
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.toModel
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Loads the first page of the user's event invites into BadgeEventInvitesCache, which feeds the
 * events badge.
 */
class EventInvitesData private constructor() {

    private val eventService: EventService = RestApi.createService<EventService>(EventService::class.java)

    fun loadEventInvites() {
        // The three numbers go to myInvites as they stand. The subscription is not stored
        // anywhere, so it runs until the request completes.
        eventService.myInvites(0, 10, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<List<EventInviteResponse?>>())
                .map { responses -> responses.mapNotNull { it?.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<EventInvite>>() {
                    override fun onSuccess(invites: List<EventInvite>) {
                        BadgeEventInvitesCache.setEventInvites(invites)
                    }

                    // A failure is only logged, so the cache keeps whatever it held before.
                    override fun onError(e: Throwable) {
                        Log.d("Network", e.message, e)
                    }
                })
    }

    companion object {
        private val instance = EventInvitesData()

        fun instance(): EventInvitesData = instance
    }
}
