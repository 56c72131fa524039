/*
 * List adapter for greetings with the paging behaviour of LoadMoreAdapter. The base class creates
 * the holders, and each greeting holder then gets an indigo-tinted menu button. That button's
 * debounced listener passes the holder's position and the button view to the callback.
 */
package unnamed

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.gifteka.R

class GreetingsAdapter(
        private val callback: OnItemClickListener,
        onLoadMore: LoadMoreAdapter.LoadMoreListener
) : LoadMoreAdapter<Any>(onLoadMore) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        // Only greeting holders have a menu button, so other holder types are returned untouched.
        if (vh is GreetingAdapter.GreetingViewHolder) {
            vh.menuButton.drawable.setColorFilter(
                    ContextCompat.getColor(parent.context!!, R.color.indigo),
                    PorterDuff.Mode.SRC_IN
            )
            vh.menuButton.setOnClickListener(DebouncedClickListener(DelayConfig.delay, vh, this, parent))
        }
        return vh
    }

    private class DebouncedClickListener(
            private val delay: Long,
            private val holder: GreetingAdapter.GreetingViewHolder,
            private val adapter: GreetingsAdapter,
            private val parent: ViewGroup
    ) : View.OnClickListener {
        private var enabled = true

        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                // The position is read when the click happens, so it follows any moves since the
                // holder was created.
                adapter.callback.onItemClick(holder.adapterPosition, holder.menuButton)
                // Further taps are ignored until the delay has passed.
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }
}
