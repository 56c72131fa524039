/*
 * Supplies the divider row that separates upcoming feed entries from past ones in a mixed list.
 * The companion's shouldShowDateHeader decides where a divider belongs by comparing the dates of
 * two neighbouring Feed items with today. isForViewType claims only the DividerItem singleton. The
 * row's text gets the same arrow drawable on both sides. Binding sets nothing because a divider
 * carries no data.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.Feed
import com.gifteka.R
import org.threeten.bp.LocalDate

class DividerAdapter(private val context: Context) : BaseItemAdapter<DividerAdapter.DividerItem, Any, DividerAdapter.DividerViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val dividerDrawable: Drawable

    init {
        // The drawable is loaded once and shared by every holder this adapter creates.
        dividerDrawable = getDrawable(R.drawable.ic_arr_future_events, context)
    }

    companion object {
        private val TAG = DividerAdapter::class.java.simpleName

        // True where the previous item lies in the future and the current one is today or earlier
         fun shouldShowDateHeader(items: List<Any>, position: Int): Boolean {
            val currentItem = items[position]

            val today = LocalDate.now()

            // Position 0 never qualifies because it has no predecessor.
            if (position > 0 && position <= items.size) {
                val prevItem = items[position - 1]
                // If either neighbour is not a Feed, for example a DividerItem already in the
                // list, no divider is reported.
                return if (prevItem is Feed && currentItem is Feed) {
                    val previousCanceledDate = DateFormatting.parseToZone(prevItem.feedDate).toLocalDate()
                    val previousIsAfter = previousCanceledDate.isAfter(today)

                    val currentCanceledDate = DateFormatting.parseToZone(currentItem.feedDate).toLocalDate()
                    // For example, if today is the 10th, a previous item on the 12th and a current
                    // one on the 10th give true; a previous item on the 10th gives false, because
                    // it is not after today.
                    previousIsAfter && (currentCanceledDate.isBefore(today) || currentCanceledDate.isEqual(today))
                } else {
                    false
                }
            }
            return false
        }
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createDividerViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is DividerItem
    }

    fun createDividerViewHolder(parent: ViewGroup): DividerViewHolder {
        val view = inflater.inflate(R.layout.item_feed_time_divider_line, parent, false)
        val viewHolder = DividerViewHolder(view)
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(dividerDrawable, null, dividerDrawable, null)

        return viewHolder
    }

    override fun onBindViewHolder(holder: DividerViewHolder, item: DividerItem) {

    }

    class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.textView)
    }

    /**
     * Every divider in a list is this same instance, so it can be inserted without building a new
     * object.
     */
    object DividerItem
}
