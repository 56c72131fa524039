/*
 * Reads the draft from the hosting EventActivity's view model. When the host is another activity
 * or there is no draft, clicks do nothing.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.show.EventActivity

/**
 * Runs the draft shown by the info screen.
 */
class DraftClickListener(delay: Long, private val fragment: EventInfoFragment) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        (fragment.activity as? EventActivity)?.getEventViewModel()?.draftEvent?.let { fragment.presenter.runDraft(it) }
    }
}
