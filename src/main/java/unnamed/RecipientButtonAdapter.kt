/*
 * Shows ButtonItem entries as text buttons with a leading icon and reports taps to callback by
 * adapter position. isForViewType claims only ButtonItem instances. createViewHolder inflates the
 * row and attaches one debounced listener per holder; onBindViewHolder sets text and drawable.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gifteka.R

class RecipientButtonAdapter(context: Context, val callback: (position: Int) -> Unit) : BaseItemAdapter<RecipientButtonAdapter.ButtonItem, Any, RecipientButtonAdapter.ButtonViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is ButtonItem
    }

    override fun createViewHolder(parent: ViewGroup): ButtonViewHolder {
        val view = inflater.inflate(R.layout.item_select_recipient_btn, parent, false)

        val holder = ButtonViewHolder(view)

        // Set once at creation; the listener reads adapterPosition at click time, so it stays
        // right after rebinding.
        holder.titleView.setOnClickListener(DebouncedClickListener(delay = DelayConfig.delay, holder = holder, adapter = this))

        return holder
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, item: ButtonItem) {
        holder.titleView.text = item.text
        // The drawable goes on the left at its intrinsic size; top, right and bottom are cleared.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null)
    }

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = itemView.findViewById(R.id.tvText) as TextView
    }

    class ButtonItem(
        val id: Int,
        val text: String,
        val drawable: Drawable
    )
}
