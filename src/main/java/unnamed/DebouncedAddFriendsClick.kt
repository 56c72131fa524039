/*
 * Click listener that opens AddFriendsActivity, ignoring further taps until delay milliseconds
 * have passed.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.contacts.add.AddFriendsActivity

class DebouncedAddFriendsClick(
    private val delay: Long,
    private val fragment: ContactsFragment
) : View.OnClickListener {

    private var clickable = true
    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            val fabAddIntent = AddFriendsActivity.newIntent(fragment.requireContext())
            // Started without a request code, so returning from it does not trigger the fragment's
            // reload in onActivityResult.
            fragment.startActivity(fabAddIntent)
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
