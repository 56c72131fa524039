/*
 * Opens the visibility dialog pre-checked with the activity's current visibilities, then blocks
 * taps for delay milliseconds so a burst of taps opens only one dialog.
 */
package biz.cylevik.gifteka.ui.wishes.gifts.edit

import android.view.View
import unnamed.VisibilityAlertDialog

class VisibilityClickListener(private val delay: Long,
                              private val activity: GiftWishActivity) : View.OnClickListener {

  private var enabled = true

  override fun onClick(view: View) {
    if (enabled) {
      enabled = false

      VisibilityAlertDialog.VisibilityDialogBuilder(activity)
          .withCheckedItems(activity.visibilities)
          .show(activity.supportFragmentManager, null)

      view.postDelayed({ enabled = true }, delay)
    }
  }
}
