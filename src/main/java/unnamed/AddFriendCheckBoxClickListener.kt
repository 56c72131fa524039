/*
 * Forwards taps on a row's checkbox area to the adapter's checkBoxClick callback, and ignores
 * further taps until delay milliseconds have passed.
 */
package unnamed

import android.view.View

class AddFriendCheckBoxClickListener(
    private val delay: Long,
    private val holder: AddFriendAdapter.AddFriendViewHolder,
    private val adapter: AddFriendAdapter
) : View.OnClickListener {
    private var clickable = true

    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            adapter.checkBoxClick(holder.adapterPosition)
            // The reset is posted to the tapped view, so the guard reopens after the delay on that
            // view's thread.
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
