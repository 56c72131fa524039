/*
 * Starts the gift-wish editor from the fragment under request code 100, which the fragment answers
 * by reloading its wishes, and ignores repeat taps until delayMillis has passed.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.wishes.gifts.edit.GiftWishActivity

/**
 * Add To WishList Click Listener
 */
class AddToWishListClickListener(
    private val delayMillis: Long,
    private val fragment: GiftsFragment
) : View.OnClickListener {

    /** boolean value for multiple click */
    private var isClickEnabled = true

    override fun onClick(v: View) {
        if (isClickEnabled) {
            // Cleared before starting, so taps arriving before the delayed reset are dropped.
            isClickEnabled = false
            fragment.startActivityForResult(
                GiftWishActivity.createIntent(fragment.requireActivity()),
                100
            )
            v.postDelayed(object : Runnable {
                override fun run() {
                    isClickEnabled = true
                }
            }, delayMillis)
        }
    }

}
