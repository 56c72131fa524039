/*
 * A debounced click that asks the event activity to select its second tab.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Switches the event screen to its greetings tab.
 */
class GreetingsClickListener(delay: Long, private val activity: EventActivity?) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        // If activity is null, the click does nothing.
        activity?.selectTabTwo()
    }
}
