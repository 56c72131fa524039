/*
 * Each accepted click builds a text input dialog with the info fragment as its target and shows it
 * in that fragment's child fragment manager.
 */
package unnamed

import android.view.View
import com.gifteka.R

/**
 * Asks for a reason before declining; the answer comes back to the info screen's onTextEntered
 * with request code 444.
 */
class DeclineClickListener(delay: Long, private val fragment: EventInfoFragment) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        // No tag is passed to show, so each click that gets past the delay opens a new dialog.
        TextInputDialog.TextInputDialogBuilder(fragment.requireContext())
                .setTargetFragment(fragment)
                .setTitle(R.string.event_action_decline_title)
                .setMessage(R.string.event_action_decline_message)
                .setHint(R.string.event_action_decline_hint)
                .setRequestCode(444)
                .setNegativeButtonText(android.R.string.cancel)
                .setPositiveButtonText(R.string.event_action_decline_ok)
                .build()
                .show(fragment.childFragmentManager, null)
    }
}
