/*
 * A debounced click handler that reads the event from the hosting EventActivity's view model and
 * passes it to the fragment presenter's joinEvent.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Asks to take part in the event shown by the info screen; the server turns the join into a request
 * when the event needs an invitation.
 */
class SendRequestClickListener(delay: Long, private val fragment: EventInfoFragment) : SafeClickListener(delay.toInt()) {

    /**
     * Nothing happens when the fragment is not hosted by an EventActivity or when no event is
     * loaded yet.
     */
    override fun onSafeClick(v: View) {
        (fragment.activity as? EventActivity)?.getEventViewModel()?.event?.let { fragment.presenter.joinEvent(it) }
    }
}
