/*
 * Click listener that opens AddFriendsActivity for a result with the shared request code, so the
 * fragment reloads its lists when the activity returns.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.contacts.add.AddFriendsActivity

class DebouncedAddFriendsResultClick(
    private val delay: Long,
    private val fragment: ContactsFragment
) : View.OnClickListener {

    private var clickable = true
    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            val appSearchIntent = AddFriendsActivity.newIntent(fragment.requireContext())
            fragment.startActivityForResult(
                appSearchIntent,
                ContactsFragment.activityRequestCode
            )
            // Clicks are re-enabled after delay milliseconds through a post on the clicked view.
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
