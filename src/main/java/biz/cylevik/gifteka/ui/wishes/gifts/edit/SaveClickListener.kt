/*
 * Records ACTION_SEND as the action onRetry replays, then submits, ignoring repeat taps for delay
 * milliseconds.
 */
package biz.cylevik.gifteka.ui.wishes.gifts.edit

import android.view.View

class SaveClickListener(private val delay: Long,
                        private val activity: GiftWishActivity) : View.OnClickListener {

  private var enabled = true

  override fun onClick(view: View) {
    if (enabled) {
      enabled = false
      activity.pendingAction = ACTION_SEND
      activity.submit()

      view.postDelayed({ enabled = true }, delay)
    }
  }
}
