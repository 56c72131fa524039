/*
 * Adapter delegate that claims String items in a list of mixed types and shows each one in a title
 * row. isForViewType selects items by their type, createViewHolder inflates the row layout, and
 * onBindViewHolder writes the string into the holder's title view.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gifteka.R

class TitleDelegate(context: Context) : BaseItemAdapter<String, Any, TitleDelegate.TitleViewHolder>() {
    /**
     * Created once from the constructor context and reused for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean = item is String

    override fun createViewHolder(parent: ViewGroup): TitleViewHolder {
        // With attachToRoot false, parent only supplies layout params and the RecyclerView
        // attaches the row itself.
        val view = inflater.inflate(R.layout.item_title_delegate, parent, false)
        return TitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, item: String) {
        holder.titleView.text = item
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder, so binding only has to set text.
         */
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    }
}
