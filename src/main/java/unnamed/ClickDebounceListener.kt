package unnamed

import android.view.View

/**
 * Opens the holder's event and ignores further clicks until [delay] has passed.
 */
class ClickDebounceListener(
    private val delay: Long,
    private val holder: DraftEventsAdapter.DraftEventViewHolder,
    private val adapter: DraftEventsAdapter
): View.OnClickListener {
    private var clickable = true

    /**
     * The flag is reset on the view's handler after delay ms, so a quick double tap opens the
     * event only once.
     */
    override fun onClick(v: View) {
        if (clickable) {
            clickable = false
            adapter.callback.openEvent(holder.adapterPosition)
            v.postDelayed({ clickable = true }, delay)
        }
    }
}
