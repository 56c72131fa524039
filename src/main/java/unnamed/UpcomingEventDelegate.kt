/*
 * Builds and binds UPCOMING_EVENT rows directly on BaseNotificationAdapter, with a user avatar on
 * the left and the event image on the right. createViewHolder inflates the layout and attaches a
 * throttled click listener that reports the row's adapter position to the callback.
 * onBindViewHolder fills both images, the event title with the formatted date, and a fixed label.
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

class UpcomingEventDelegate(context: Context, private val callback: (Int) -> Unit) :
    BaseNotificationAdapter<UpcomingEventDelegate.UpcomingEventViewHolder>(context) {

    companion object {
        private val TAG = NotificationEventUserAvatarAdapter::class.java.simpleName
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Used as both width and height for both images, so each is requested as a square of this
     * size.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)
    private val message = context.getString(R.string.notification_upcoming_event_label)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.UPCOMING_EVENT
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflate(parent)
    }

    /**
     * The click listener is attached once per holder at inflation. Rebinding a recycled holder
     * keeps the same listener, which reads the current position when tapped.
     */
    fun inflate(parent: ViewGroup): UpcomingEventViewHolder {
        return UpcomingEventViewHolder(
            inflater.inflate(
                R.layout.item_notification_upcoming_event,
                parent,
                false
            )
        ).apply {
            itemView.setOnClickListener(
                UpcomingEventClickListener(DelayConfig.delay, this, this@UpcomingEventDelegate)
            )
        }
    }

    override fun onBindViewHolder(holder: UpcomingEventViewHolder, item: Notification) {
        // The inherited binding runs before the fields below are set.
        super.onBindViewHolder(holder, item)
        // Without a safe call, the block still runs when user is null; it->photo then yields null
        // for the image URL.
        item.user.let {
            holder.leftAvatar.loadUrlResized(it?.photo?.original, iconSize, iconSize)
        }
        // The event may also be null. Both the image URL and the title then become null, but the
        // date from item.date is still shown.
        item.event.let {
            holder.rightAvatar.loadUrlResized(it?.image?.original, iconSize, iconSize)
            holder.title.setData(it?.title, formatDate(item.date))
        }
        holder.label.text = message
    }

    class UpcomingEventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is found once and cached. The casts throw if an id refers to a view of another
         * type.
         */
        val leftAvatar: SimpleDraweeView = itemView.findViewById<View>(R.id.sdvLeftAvatar) as SimpleDraweeView
        val rightAvatar: SimpleDraweeView = itemView.findViewById<View>(R.id.sdvRightAvatar) as SimpleDraweeView
        val label: TextView = itemView.findViewById<View>(R.id.tvLabel) as TextView
        val title: MainInfoTextView = itemView.findViewById<View>(R.id.tvEventTitle) as MainInfoTextView
    }

    class UpcomingEventClickListener(
        private val delay: Long,
        private val holder: UpcomingEventDelegate.UpcomingEventViewHolder,
        private val delegate: UpcomingEventDelegate
    ) : View.OnClickListener {

        /**
         * Per-listener state, so each row view throttles its own taps independently.
         */
        private var enabled = true

        override fun onClick(v: View) {
            if (enabled) {
                enabled = false
                // The position is taken at click time and may be RecyclerView.NO_POSITION (-1) if
                // the holder has no resolved position.
                delegate.callback.invoke(holder.adapterPosition)
                // Re-enables taps after the delay has passed. Any tap in between is dropped rather
                // than queued.
                v.postDelayed({ enabled = true }, delay)
            }
        }

    }
}
