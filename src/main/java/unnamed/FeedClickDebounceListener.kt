/*
 * A debounced click listener for a feed event row; it reports the row's adapter position to the
 * delegate's callback.
 */
package unnamed

import android.view.View

class FeedClickDebounceListener(
    private val delay: Long,
    private val holder: FeedEventIconDelegate.EventViewHolder,
    private val delegate: FeedEventIconDelegate
) : View.OnClickListener {
    /**
     * One flag per listener. setCanClick can also reopen it from outside before the delay ends.
     */
    private var canClick: Boolean = true

    fun setCanClick(canClick: Boolean) {
        this.canClick = canClick
    }

    /**
     * After a click, further clicks are dropped until delay ms have passed; the re-enable is
     * posted to the clicked view.
     */
    override fun onClick(v: View) {
        if (canClick) {
            canClick = false
            // The position is read at click time and can be RecyclerView.NO_POSITION while the row
            // is changing.
            delegate.callback.invoke(holder.adapterPosition)
            v.postDelayed({ setCanClick(true) }, delay)
        }
    }
}
