/*
 * Forwards taps on a whole row to the adapter's itemClick callback, and drops repeat taps until
 * delay milliseconds have passed.
 */
package unnamed

import android.view.View

class AddFriendItemClickListener(private val delay: Long, private val holder: AddFriendAdapter.AddFriendViewHolder, private val adapter: AddFriendAdapter) : View.OnClickListener {
    private var clickable = true

    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            adapter.itemClick(holder.adapterPosition)
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
