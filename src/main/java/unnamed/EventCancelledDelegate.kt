/*
 * Renders EVENT_CANCELLED notifications as rows with a fixed cancelled icon, the event's image, a
 * constant message with the date, and the event title. createHolder inflates the event-with-icon
 * layout and gives each holder its own debounced EventCancelledClickListener, which reports the
 * tapped adapter position through clickCallback. Text, icon and size are read from the context
 * once, at construction.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class EventCancelledDelegate(
        context: Context,
        val clickCallback: ((position: Int) -> Unit))
    : BaseNotificationAdapter<EventCancelledDelegate.EventCancelledHolder>(context) {

    private val eventCancelledText = context.getString(R.string.notification_event_canceled)
    /**
     * The !! throws at construction if the drawable resource cannot be loaded; the same instance
     * is set on every row.
     */
    private val icon = ContextCompat.getDrawable(context, R.drawable.im_notifications_event_canceled)!!
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createHolder(parent)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is Notification
                    && item.type == NotificationType.EVENT_CANCELLED


    fun createHolder(parent: ViewGroup): EventCancelledHolder {
        val view = inflater.inflate(R.layout.item_notification_event_with_icon, parent, false)
        val holder = EventCancelledHolder(view)
        holder.itemView.setOnClickListener(EventCancelledClickListener(DelayConfig.delay, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: EventCancelledHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        val event = item.event
        // A null event gives a null image URL and a null title rather than an exception.
        val image = event?.image

        holder.iconView.setImageDrawable(icon)
        holder.avatarView.loadUrlResized(image?.original, iconSize, iconSize)
        // Unlike the account-credited row, the message never varies with the notification; only
        // the date does.
        holder.mainInfoView.setData(eventCancelledText, formatDate(item.date))

        holder.titleView.text = event?.title
    }


    class EventCancelledHolder(view: View)
        : RecyclerView.ViewHolder(view) {

        /**
         * No label view is looked up here, so this holder binds only the icon, avatar, title and
         * main info.
         */
        val iconView: ImageView = itemView.findViewById(R.id.ivLeftIcon)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvRightAvatar)

        val titleView: TextView = itemView.findViewById(R.id.tvEventTitle)
        val mainInfoView: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo)

    }

}
