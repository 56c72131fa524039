/*
 * Forwards a tap on a group row's status icon to FriendGroupAdapter's callback with the row's
 * adapter position, then ignores taps until the delay passes.
 */
package unnamed

import android.view.View

class StatusClickListener(private val delay: Long,
                          private val holder: FriendGroupAdapter.GroupViewHolder,
                          private val groupAdapter: FriendGroupAdapter
                          ) : View.OnClickListener{

    private var clickable = true

    override fun onClick(v: View) {
        if (clickable) {
            clickable = false
            groupAdapter.callback.onStatusClicked(holder.adapterPosition)
            v.postDelayed({clickable = true}, delay)
        }
    }
}
