/*
 * Click listener for the app-search row that opens AddFriendsActivity for a result, so returning
 * from it reloads the fragment's lists.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.contacts.add.AddFriendsActivity

class DebouncedAddFriendsSearchClick(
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
            // Taps are ignored until this delayed post restores clickable.
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
