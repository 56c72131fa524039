/*
 * A debounced click handler that passes the event held by the hosting EventActivity's view model
 * to the presenter's withdrawRequest. It does nothing when there is no such activity or event.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Withdraws the request to take part in the event shown by the info screen.
 */
class WithdrawClickListener(delay: Long, private val fragment: EventInfoFragment) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        (fragment.activity as? EventActivity)?.getEventViewModel()?.event?.let { fragment.presenter.withdrawRequest(it) }
    }
}
