/*
 * Opens the event-creation screen from the empty state of the user's own event list, ignoring
 * repeat clicks until a delay has passed.
 */
package biz.cylevik.gifteka.ui.events.list

import android.view.View
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity

class CreateEventClickListener(
    private val delay: Long,
    private val emptyView: View,
    private val fragment: RealEventsListFragment
) : View.OnClickListener {

    // Ignores further clicks until the delay has passed.
    private var canClick = true

    override fun onClick(v: View) {
        if (canClick) {
            canClick = false
            fragment.startActivity(SelectEventTypeActivity.createIntent(emptyView.context))
            // The flag is reset from a message posted to the clicked view, so the lockout lasts
            // for the given delay.
            v.postDelayed({ canClick = true }, delay)
        }
    }
}
