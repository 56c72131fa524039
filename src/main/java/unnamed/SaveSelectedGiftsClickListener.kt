/*
 * Hands the fragment's currently ticked default gifts to its presenter through the companion
 * accessors, then blocks repeat taps for delayMillis so the same selection is not submitted twice.
 */
package unnamed

import android.view.View

/**
 * Save Selected Gifts Click Listener
 */
class SaveSelectedGiftsClickListener(
    private val delayMillis: Long,
    private val fragment: GiftsFragment
) : View.OnClickListener {

    /** boolean value for multiple click */
    private var isClickEnabled = true

    override fun onClick(v: View) {
        if (isClickEnabled) {
            isClickEnabled = false
            // The list passed is the fragment's own mutable selection.
            GiftsFragment.getPresenter(fragment)
                .showDefaultGifts(GiftsFragment.getSelectedGifts(fragment))
            v.postDelayed(object : Runnable {
                override fun run() {
                    isClickEnabled = true
                }
            }, delayMillis)
        }
    }

}
