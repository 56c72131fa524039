/*
 * A debounced gift click that passes the holder's menu view and the current position to the
 * delegate's onGiftClick.
 */
package unnamed

import android.view.View

// Ignores further clicks until the delay has passed
class GiftMenuClickListener(private val delay: Long, private val holder: EventGiftDelegate.GiftViewHolder, private val delegate: EventGiftDelegate) : View.OnClickListener {
    /**
     * The flag lives as long as the listener, which is created once per holder. Rebinding the
     * holder to another item does not reset it.
     */
    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            // This is the same as setting false. Clicks during the next delay ms are dropped: with
            // delay 500, a second tap at 200 ms does nothing, and a tap at 600 ms goes through.
            enabled = enabled.not()
            delegate.callback.onGiftClick(holder.menu, holder.adapterPosition)
            // Posted on the clicked view, so the re-enable runs on the main thread after delay
            // milliseconds.
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
