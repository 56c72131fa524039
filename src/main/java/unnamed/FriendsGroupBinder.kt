/*
 * Binds an optional group type to a label; GONE makes the label take no space when the type is
 * null.
 */
package unnamed

import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.GroupType

/**
 * Shows the name of a friend's group, or hides the view when the user is in no group.
 */
object FriendsGroupBinder {

    fun bind(groupType: GroupType?, view: TextView) {
        if (groupType == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            // stringId goes to the resource overload of setText, so the view's resources resolve
            // it to text.
            view.setText(groupType.stringId)
        }
    }
}
