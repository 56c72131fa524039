/*
 * Shows PlaceholderItem entries of a mixed list as single text rows. isForViewType claims only
 * PlaceholderItem instances, createViewHolder inflates item_text_placeholder, and onBindViewHolder
 * copies the item's text into the row.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gifteka.R

class PlaceholderAdapter(context: Context) : BaseItemAdapter<PlaceholderAdapter.PlaceholderItem, Any, PlaceholderAdapter.PlaceholderViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is PlaceholderItem
    }

    override fun createViewHolder(parent: ViewGroup): PlaceholderViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_text_placeholder, parent, false)
        return PlaceholderViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlaceholderViewHolder, item: PlaceholderItem) {
        holder.textView.text = item.text
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so binding only has to set text.
         */
        val textView = itemView.findViewById(R.id.tvText) as TextView
    }

    class PlaceholderItem(val text: String)
}
