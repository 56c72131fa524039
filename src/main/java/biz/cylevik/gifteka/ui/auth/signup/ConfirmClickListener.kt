/*
 * Sends the typed code, or a link's data, to the activity's presenter when the enter button is
 * pressed. Further presses are then ignored until the delay has passed.
 */
package biz.cylevik.gifteka.ui.auth.signup

import android.view.View
import com.gifteka.R

class ConfirmClickListener(
        private val delay: Long,
        private val activity: ConfirmationActivity) : View.OnClickListener {
    private var clickAllowed = true

    override fun onClick(v: View) {
        if (clickAllowed) {
            clickAllowed = false
            // A link's data takes precedence over a typed code. With neither, nothing is sent, but
            // the lock still lifts after the delay.
            if (activity.deepLinkData != null) {
                activity.trackActionFromListener(activity.getString(R.string.analytics_action_confirm_code))
                activity.presenter.completeEnterByUrl(activity.deepLinkData!!)
            } else if (activity.confirmationGuid != null) {
                activity.trackActionFromListener(activity.getString(R.string.analytics_action_confirm_code))
                activity.presenter.completeEnterWithCode(activity.codeInput.text.toString(), activity.confirmationGuid!!)
            }
            v.postDelayed({
                clickAllowed = true
            }, delay)
        }
    }
}
