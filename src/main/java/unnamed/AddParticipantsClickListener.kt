/*
 * Handles taps on the add-participants button by opening that screen for a result with request
 * code 11, then ignores further taps until a callback posted on the view re-enables it after
 * delayMillis.
 */
package unnamed

import android.view.View

import biz.cylevik.gifteka.ui.events.create.stage2.AddParticipantsActivity

class AddParticipantsClickListener(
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
        val intent = AddParticipantsActivity.createIntent(requireContext(), currentEventViewModel, true)

        startActivityForResult(intent, 11)
      }

      v.postDelayed({ setEnabled(true) }, delayMillis)
    }
  }
}
