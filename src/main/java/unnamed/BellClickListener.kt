/*
 * Opens the notifications screen on click, then ignores further clicks until delay milliseconds
 * pass, so rapid taps push only one fragment.
 */
package unnamed

import android.view.View

class BellClickListener(private val delay: Long, private val fragment: BellToolbarFragment) : View.OnClickListener {
    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            fragment.getNavigator().pushFragment(NotificationsFragment.newInstance())
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
