/*
 * Binds calendar items that carry an event into rows showing the event's image, title and
 * recipient name. isForViewType claims only CalendarItems with a non-null event, which lets the
 * base adapter send note items elsewhere. Each row's click goes through an EventItemClickHandler
 * made once per holder, which throttles taps and reports the position to callback.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.CalendarItem
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class EventsCalendarAdapter(context: Context, val callback: EventItemClickListener)
    : BaseItemAdapter<CalendarItem, Any, EventsCalendarAdapter.EventViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The same pixel size is used for width and height when the avatar image is requested resized.
     */
    private val photoSize = context.resources.getDimensionPixelSize(R.dimen.events_calendar_item_photo_size)

    override fun createViewHolder(parent: ViewGroup): EventViewHolder {
        return EventViewHolder(inflater.inflate(R.layout.item_calendar_event, parent, false)).apply {
            // The click handler is attached once when the holder is created, not on each bind.
            // Because it reads the holder's position at click time, recycled rows still report the
            // right item.
            itemView.setOnClickListener(EventItemClickHandler(DelayConfig.delay, this, this@EventsCalendarAdapter))
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, item: CalendarItem) {
        val event = item.event
        holder.apply {
            // Null image, title or recipient leave the fields with null values instead of
            // throwing, since every access is null-safe.
            avatarView.loadUrlResized(event?.image?.large, photoSize, photoSize)
            titleView.text = event?.title
            nameView.text = event?.recipient?.getFullName()
        }
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // Non-CalendarItem objects and items without an event are rejected, so onBindViewHolder
        // can rely on item being a CalendarItem.
        return item is CalendarItem && item.event != null
    }

    class EventViewHolder(view: View): RecyclerView.ViewHolder(view){
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val titleView: TextView = itemView.findViewById(R.id.tvEventTitle)
    }

    interface EventItemClickListener {
        fun onItemClick(position: Int)
    }
}
