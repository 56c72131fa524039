/*
 * Supplies EventsListPresenter with events from eventService.myEvents, ten per page, passing the
 * search text along and converting each response to an Event model.
 */
package unnamed

import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.toModel
import rx.Single
import rx.functions.Func1
import rx.schedulers.Schedulers

class MyEventsPresenter(view: EventsListPresenter.EventsListView) : EventsListPresenter(view) {

    companion object {
    }

    override fun requestEvents(offset: Int, search: String?): Single<List<Event>> {
        return eventService.myEvents(offset, 10, 1, search)
                .compose(networkTransformer())
                .subscribeOn(Schedulers.computation())
                .map(MyEventsMapper.instance)
    }

    /**
     * Holds no state, so one shared instance serves every request; a null response list maps to
     * null.
     */
    class MyEventsMapper : Func1<List<EventResponse>?, List<Event>?> {
        override fun call(p0: List<EventResponse>?): List<Event>? =
                toEvents(p0)

        private fun toEvents(events: List<EventResponse>?): List<Event>? =
                events?.map { it.toModel() }

        companion object {
            val instance = MyEventsMapper()
        }
    }
}
