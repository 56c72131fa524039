/*
 * Forwards a row tap to the adapter's callback with the holder's current position, then ignores
 * further taps until delay milliseconds pass, which suppresses double taps.
 */
package unnamed

import android.view.View

class ParticipantClickListener(private val delay: Long,
                               private val holder: ParticipantAdapter.ParticipantViewHolder,
                               private val adapter: ParticipantAdapter) : View.OnClickListener {

    private var ready = true

    override fun onClick(view: View) {
        if (!ready) return
        ready = false
        adapter.callback.onItemClick(holder.adapterPosition)
        view.postDelayed({ ready = true }, delay)
    }
}
