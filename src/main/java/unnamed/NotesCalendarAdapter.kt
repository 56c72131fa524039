/*
 * Binds calendar items that carry a note into swipeable rows showing the note text. isForViewType
 * claims only CalendarItems with a non-null note. The delete area revealed by swiping is clicked
 * through a NoteItemClickHandler that throttles taps and reports the row position to callback.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.CalendarItem
import com.gifteka.R
import ru.rambler.libs.swipe_layout.SwipeLayout

class NotesCalendarAdapter(context: Context, val callback: NoteActionListener)
    : BaseItemAdapter<CalendarItem, Any, NotesCalendarAdapter.NoteViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * One SwipeStateHolder serves every row and gets the pixel width of the delete action.
     */
    private val swipeHelper = SwipeStateHolder(context.resources.getDimensionPixelSize(R.dimen.events_calendar_item_action_delete_width))

    override fun createViewHolder(parent: ViewGroup): NoteViewHolder {
        return NoteViewHolder(inflater.inflate(R.layout.item_calendar_note, parent, false)).apply {
            // The listener sits on the delete container, not the whole row, so only taps on the
            // delete area reach onDeleteClick.
            deleteContainer.setOnClickListener(NoteItemClickHandler(DelayConfig.delay, this, this@NotesCalendarAdapter))
        }
    }

    override fun onBindViewHolder(holder: NoteViewHolder, item: CalendarItem) {
        // The swipe layout is rebound to the current item on every bind, because recycled holders
        // carry a previous item's layout.
        swipeHelper.bindSwipeItem(holder.swipeLayout, item)
        holder.apply {
            // A null note comment leaves the text view with null text.
            textView.text = item.note?.comment
        }
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // Items that are not CalendarItems, or that have no note, are left to other adapters.
        return item is CalendarItem && item.note != null
    }

    class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
        val deleteContainer: ViewGroup = itemView.findViewById(R.id.deleteContainer)
        val textView: TextView = itemView.findViewById(R.id.tvText)
    }

    interface NoteActionListener {
        /**
         * Receives the adapter position of the row whose delete area was tapped.
         */
        fun onDeleteClick(position: Int)
    }
}
