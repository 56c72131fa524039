/*
 * Passes a click to the adapter's callback with the holder's current position, then ignores clicks
 * until delay milliseconds pass.
 */
package unnamed

import android.view.View

class DebouncedClickListener(
    private val delay: Long,
    private val holder: RecipientButtonAdapter.ButtonViewHolder,
    private val adapter: RecipientButtonAdapter
) : View.OnClickListener {

    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            adapter.callback.invoke(holder.adapterPosition)
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
