/*
 * Click listener that opens AddFacebookUsersActivity for a result with the fragment's shared
 * request code, so ContactsFragment reloads when the activity returns.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity

class DebouncedAddFacebookUsersClick(
    private val delay: Long,
    private val fragment: ContactsFragment
) : View.OnClickListener {

    /**
     * Cleared on each accepted tap and restored after delay milliseconds, so repeat taps in
     * between are dropped.
     */
    private var clickable = true
    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            val fbAddIntent = AddFacebookUsersActivity.createIntent(fragment.requireContext())
            fragment.startActivityForResult(fbAddIntent, ContactsFragment.activityRequestCode)
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
