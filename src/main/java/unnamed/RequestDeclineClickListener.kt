/*
 * Sends a decline tap on an incoming request row to the adapter's callback with the holder's
 * position, then ignores taps until delay milliseconds have passed.
 */
package unnamed

import android.view.View

class RequestDeclineClickListener(private val delay: Long,
                                 private val holder: IncomingRequestAdapter.IncomingRequestViewHolder,
                                 private val adapter: IncomingRequestAdapter) : View.OnClickListener {

    private var ready = true

    override fun onClick(view: View) {
        if (!ready) return
        ready = false
        adapter.callback.onDecline(holder.adapterPosition)
        view.postDelayed({ ready = true }, delay)
    }
}
