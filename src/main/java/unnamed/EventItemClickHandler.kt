/*
 * Throttles clicks on an event row so that the adapter's callback fires at most once in each delay
 * window.
 */
package unnamed

import android.view.View

class EventItemClickHandler(private val delay: Long,
                            private val holder: EventsCalendarAdapter.EventViewHolder,
                            private val adapter: EventsCalendarAdapter) : View.OnClickListener {

    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            // adapterPosition is read when the click happens, so it reflects the row's current
            // position; RecyclerView gives NO_POSITION for a holder that has none.
            adapter.callback.onItemClick(holder.adapterPosition)
            // Clicks during the delay are dropped, and the flag is reset on the view's message
            // queue after delay milliseconds.
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
