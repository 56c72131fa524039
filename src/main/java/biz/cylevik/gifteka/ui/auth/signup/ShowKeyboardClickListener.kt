/*
 * When the hint view is tapped, focuses the code field and asks the input method to show the
 * keyboard, then blocks repeat taps for the delay.
 */
package biz.cylevik.gifteka.ui.auth.signup

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class ShowKeyboardClickListener(
        private val delay: Long,
        private val activity: ConfirmationActivity
) : View.OnClickListener {
    private var clickAllowed = true

    override fun onClick(v: View) {
        if (clickAllowed) {
            clickAllowed = false
            // The keyboard is requested only if focus actually moved to the code field.
            if (activity.codeInput.requestFocus()) {
                val im = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                im.showSoftInput(activity.codeInput, InputMethodManager.SHOW_IMPLICIT)
            }
            v.postDelayed({
                clickAllowed = true
            }, delay)
        }
    }
}
