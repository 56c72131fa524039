/*
 * Defaults let loadEvents() request the first page with no query.
 */
package unnamed

abstract class EventsPresenter(view: BaseView) : BasePresenter<BaseView>(view) {

    abstract fun loadEvents(offset: Int = 0, query: String? = null)
}
