/*
 * Opens the activity's photo dialog on a tap, adding the "open image" option only when hasImage is
 * set, and ignores further taps for delay milliseconds.
 */
package biz.cylevik.gifteka.ui.wishes.gifts.edit

import android.view.View

class PhotoClickListener(private val delay: Long,
                         private val activity: GiftWishActivity) : View.OnClickListener {

  private var enabled = true

  override fun onClick(view: View) {
    if (enabled) {
      enabled = false

      if (activity.hasImage) {
        activity.showPhotoDialogWithOpen()
      } else {
        activity.showPhotoDialog()
      }

      view.postDelayed({ enabled = true }, delay)
    }
  }
}
