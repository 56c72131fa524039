/*
 * Binds MemorableDate items into RecyclerView rows, showing each title and a date text formatted
 * relative to one fixed moment. This item adapter claims only MemorableDate entries through
 * isForViewType. Click listeners are attached once per view holder and report the row position to
 * an ItemActionListener, with the menu icon view passed along on menu clicks.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.MemorableDate
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class MemorableDatesAdapter(private val context: Context, val callback: ItemActionListener) :
        BaseItemAdapter<MemorableDate, Any, MemorableDatesAdapter.MemorableDateViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Captured once when the adapter is built, so every row is formatted against the same instant,
     * even if the list stays open for a long time.
     */
    private val today = LocalDateTime.now()

    override fun createViewHolder(parent: ViewGroup): MemorableDateViewHolder {
        val itemView = inflater.inflate(R.layout.item_my_memorable_date, parent, false)
        val holder = MemorableDateViewHolder(itemView)
        // adapterPosition is read when the click happens, not when the holder is created, so a
        // recycled holder reports its current row.
        holder.itemView.setOnClickAction {
            callback.onItemClick(holder.adapterPosition)
        }
        holder.menuView.setOnClickAction {
            callback.onMenuClick(holder.adapterPosition, holder.menuView)
        }
        return holder
    }

    /**
     * Any entry that is not a MemorableDate is left for other adapters to handle.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is MemorableDate
    }

    override fun onBindViewHolder(holder: MemorableDateViewHolder, item: MemorableDate) {
        holder.titleView.text = item.title
        holder.dateView.text = DateFormatting.formatDate(item.date, today)
        holder.setArchived(item.isArchived)
    }

    class MemorableDateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvTitle)
        val dateView: TextView = view.findViewById(R.id.tvDate)
        val menuView: ImageView = view.findViewById(R.id.ivMenu)

        fun setArchived(archived: Boolean) {
            // Archived rows stay visible and clickable but are dimmed to 35% opacity on all three
            // views; unarchived rows are reset to full opacity, which matters when holders are
            // recycled.
            val itemAlpha = if (archived) 0.35f else 1f
            titleView.alpha = itemAlpha
            dateView.alpha = itemAlpha
            menuView.alpha = itemAlpha
        }
    }

    interface ItemActionListener {
        fun onMenuClick(position: Int, view: View)

        fun onItemClick(position: Int)
    }
}
