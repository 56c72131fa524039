/*
 * Opens the incoming-requests screen with the fragment's current event id and title on tap, and
 * drops repeat taps until a callback posted on the clicked view re-enables the listener after
 * delayMillis.
 */
package unnamed

import android.view.View

import biz.cylevik.gifteka.ui.events.show.participants.requests.IncomingRequestsActivity

class IncomingRequestsClickListener(
  private val delayMillis: Long,
  private val fragment: EventParticipantsFragment
) : View.OnClickListener {

  private var enabled: Boolean = true

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  override fun onClick(v: View) {
    if (enabled) {
      setEnabled(false)
      fragment.apply {
        startActivity(IncomingRequestsActivity.createIntent(requireContext(), currentEvent!!.id, currentEvent!!.title))
      }

      v.postDelayed({ setEnabled(true) }, delayMillis)
    }
  }
}
