/*
 * Turns a click, delivered through SafeClickListener with the given delay, into a join request
 * through the info fragment's presenter; nothing happens if the host is not an EventActivity or
 * has no event.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Accepts the invite to the event shown by the info screen by joining it.
 */
class AcceptClickListener(delay: Long, private val fragment: EventInfoFragment) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        (fragment.activity as? EventActivity)?.getEventViewModel()?.event?.let { fragment.presenter.joinEvent(it) }
    }
}
