/*
 * Supplies EventsListPresenter with the events of the user given by userId, ten per page, mapping
 * responses to Event models; the search text is not sent.
 */
package unnamed

import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.toModel
import rx.Single
import rx.functions.Func1
import rx.schedulers.Schedulers

class UserEventsPresenter(view: EventsListPresenter.EventsListView, private val userId: Int) : EventsListPresenter(view) {

    override fun requestEvents(offset: Int, search: String?): Single<List<Event>> {
        return eventService.eventsOfUser(userId, offset, 10, 1)
                .compose(networkTransformer())
                .subscribeOn(Schedulers.computation())
                .map(UserEventsMapper.instance)
    }

    companion object {
    }

    /**
     * The list type allows null elements, but each element is asserted non-null, so a null entry
     * throws; a null list maps to null.
     */
    class UserEventsMapper : Func1<List<EventResponse?>?, List<Event>?> {
        override fun call(p0: List<EventResponse?>?): List<Event>? =
                toEvents(p0)

        private fun toEvents(events: List<EventResponse?>?): List<Event>? =
                events?.map { it!!.toModel() }

        companion object {
            val instance = UserEventsMapper()
        }
    }
}
