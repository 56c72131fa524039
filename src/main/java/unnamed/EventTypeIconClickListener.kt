/*
 * A click handler for the event type icon; SafeClickListener does the debouncing, with delay
 * narrowed to an Int.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.ui.apptour.AppTourActivity

/**
 * Opens the app tour, which explains the kinds of events, from the event type icon.
 */
class EventTypeIconClickListener(delay: Long, private val fragment: EventInfoFragment, private val type: EventType) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        // requireContext throws if the fragment is no longer attached when the click fires.
        fragment.startActivity(AppTourActivity.createIntent(fragment.requireContext()))
    }
}
