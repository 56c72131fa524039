/*
 * Asks the presenter to send a code for the activity's login again, ignoring repeat clicks until
 * the delay elapses.
 */
package biz.cylevik.gifteka.ui.auth.signup

import android.view.View

class ResendClickListener(
        private val delay: Long,
        private val activity: ConfirmationActivity) : View.OnClickListener {
    private var clickAllowed = true

    override fun onClick(v: View) {
        if (clickAllowed) {
            clickAllowed = false
            activity.presenter.enter(activity.login)
            v.postDelayed({
                clickAllowed = true
            }, delay)
        }
    }
}
