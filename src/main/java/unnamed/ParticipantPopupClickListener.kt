/*
 * Forwards a tap on the popup icon to the callback with the holder's current position and the
 * tapped view. It ignores repeat taps for delay milliseconds.
 */
package unnamed

import android.view.View

class ParticipantPopupClickListener(private val delay: Long,
                                    private val holder: ParticipantAdapter.ParticipantViewHolder,
                                    private val adapter: ParticipantAdapter) : View.OnClickListener {

    private var ready = true

    override fun onClick(view: View) {
        if (!ready) return
        ready = false
        adapter.callback.onPopupMenuClick(holder.adapterPosition, view)
        view.postDelayed({ ready = true }, delay)
    }
}
