/*
 * Forwards every click on a gift row to the delegate's onMenuClick with the row's current
 * position, with no debouncing.
 */
package unnamed

import android.view.View

internal class GiftItemClickListener(private val holder: EventGiftDelegate.GiftViewHolder,
                                 private val delegate: EventGiftDelegate) : View.OnClickListener {

    /**
     * The position is read at click time. It is RecyclerView.NO_POSITION (-1) while the row is
     * being removed or its layout is pending.
     */
    override fun onClick(view: View) {
        delegate.callback.onMenuClick(holder.adapterPosition)
    }
}
