/*
 * Handles a tap on a greeting video row by passing the holder's position to the adapter's
 * listener. This listener then ignores further taps for the delay, while other rows stay
 * unaffected.
 */
package unnamed

import android.view.View

// Ignores further clicks until [delay] ms have passed since the last accepted one.
class VideoClickListener(private val delay: Long,
                             private val holder: GreetingVideoAdapter.VideoViewHolder,
                             private val adapter: GreetingVideoAdapter) : View.OnClickListener {
    /**
     * One flag per listener, so only this row is blocked.
     */
    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            // adapterPosition is read at tap time, so it gives the row's current place in the
            // adapter rather than its place when it was bound.
            adapter.listener.onVideoClicked(holder.adapterPosition);
            // Re-enabled after delay ms; clicks until then are dropped, not queued.
            view.postDelayed({ enabled = true }, delay);
        }
    }
}
