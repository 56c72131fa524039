/*
 * Click listener that hands every selected Facebook friend to the presenter in one call, ignoring
 * repeat taps for delay milliseconds.
 */
package unnamed

import android.view.View

class DebouncedFbAddSelectedClick(
    private val delay: Long,
    private val fragment: ContactsFragment
) : View.OnClickListener {

    private var clickable = true
    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            val selectedUsers = fragment.fbFriendsDelegate.selectedUsers
            fragment.presenter.addAllFriends(selectedUsers)
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
