/*
 * Click handler that selects the event screen's third tab.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Switches the event screen to its chat tab.
 */
class MessagesClickListener(delay: Long, private val activity: EventActivity?) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        // A null activity makes the click a no-op.
        activity?.selectTabThree()
    }
}
