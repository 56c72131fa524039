/*
 * A debounced click handler for the event info screen that opens another user's profile for the
 * recipient given at construction.
 */
package unnamed

import android.view.View
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity

/**
 * Opens the profile of the event's recipient.
 */
class RecipientClickListener(delay: Long, private val fragment: EventInfoFragment, private val recipient: User) : SafeClickListener(delay.toInt()) {

    override fun onSafeClick(v: View) {
        // requireContext throws while the fragment is not attached, so this assumes a tap only
        // reaches an attached fragment.
        fragment.startActivity(OtherUserProfileActivity.createIntent(fragment.requireContext(), recipient))
    }
}
