/*
 * Shows a notification row for an event whose date has arrived, and accepts only EVENT_HAS_COME
 * notifications. createViewHolder hands off to inflateViewHolder, which inflates the row and
 * attaches a throttled click listener that reports the row's adapter position to callback. Binding
 * runs the superclass step first, then fills the event image and the title with the formatted
 * notification date.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class EventCompleteDelegate(context: Context, private val callback: (Int) -> Unit) : BaseNotificationAdapter<EventCompleteDelegate.EventCompleteViewHolder>(context) {
    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    /**
     * An item that is not a Notification, or a Notification of any other type, gives false.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.EVENT_HAS_COME
    }

    fun inflateViewHolder(parent: ViewGroup): EventCompleteViewHolder {
        val view = inflater.inflate(R.layout.item_notification_event_complete, parent, false)
        val holder = EventCompleteViewHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            private var clickEnabled = true

            override fun onClick(v: View) {
                // After one click, further clicks on this row are ignored until DelayConfig.delay has
                // passed, so a quick double tap fires callback once.
                if (clickEnabled) {
                    clickEnabled = false
                    // adapterPosition is read when the click happens, not when the row was built,
                    // so a recycled holder reports its current row; it can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    callback(holder.adapterPosition)
                    v.postDelayed({ clickEnabled = true }, DelayConfig.delay)
                }
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: EventCompleteViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        val event = item.event
        // With no event or no image, the safe calls pass null for the image URI and for the title
        // instead of throwing.
        holder.avatarView.setImageURI(event?.image?.original)
        holder.titleView.setData(event?.title, formatDate(item.date))
    }

    class EventCompleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView = itemView.findViewById<View>(R.id.sdvRightAvatar) as SimpleDraweeView
        private val labelView = itemView.findViewById<View>(R.id.tvLabel) as TextView
        val titleView = itemView.findViewById<View>(R.id.tvEventTitle) as MainInfoTextView
    }
}
