/*
 * Binds a notification row with a left icon, the event image on the right, the event title and a
 * label. The icon, headline and label come from subclass properties, not from the notification. A
 * click listener is attached once when each holder is inflated. It passes the row's adapter
 * position to the constructor callback and ignores repeat taps for a delay.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

abstract class NotificationEventIconAdapter(
    context: Context,
    private val callback: (position: Int) -> Unit
) : BaseNotificationAdapter<NotificationEventIconAdapter.IconViewHolder>(context) {

    companion object {
        private val TAG = NotificationEventIconAdapter::class.java.simpleName
    }

    private val inflater = LayoutInflater.from(context)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    override fun createViewHolder(parent: ViewGroup) = inflateViewHolder(parent)

    fun inflateViewHolder(parent: ViewGroup): IconViewHolder {
        return IconViewHolder(inflater.inflate(R.layout.item_notification_event_with_icon, parent, false))
                .also {
                    it.itemView.setOnClickListener(IconClickListener(DelayConfig.delay, it, this))
                }
    }

    override fun onBindViewHolder(holder: IconViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        val event = item.event
        val image = event?.image

        // Nothing from the item feeds the icon, headline or label, so rows from one adapter differ
        // only in image, event title and date.
        holder.leftIcon.setImageDrawable(iconDrawable)

        holder.rightAvatar.loadUrlResized(image?.original, iconSize, iconSize)

        // title here is the subclass headline shown beside the formatted date, not the event's
        // title.
        holder.mainInfo.setData(title, formatDate(item.date))

        // Set on every bind, even to null, so a recycled row never keeps an earlier event's title.
        holder.eventTitle.text = event?.title

        holder.label.text = labelText
    }

    /**
     * Read on every bind, so a subclass may compute it in a getter.
     */
    abstract val labelText: String

    abstract val iconDrawable: Drawable

    abstract val title: String

    class IconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftIcon: ImageView = itemView.findViewById(R.id.ivLeftIcon) as ImageView
        val rightAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvRightAvatar) as SimpleDraweeView
        val label: TextView = itemView.findViewById(R.id.tvLabel) as TextView
        val eventTitle: TextView = itemView.findViewById(R.id.tvEventTitle) as TextView
        val mainInfo: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo) as MainInfoTextView
    }

    // Ignores further clicks until the delay has passed.
    class IconClickListener(
        private val delay: Long,
        private val holder: IconViewHolder,
        private val adapter: NotificationEventIconAdapter
    ) : View.OnClickListener {

        /**
         * Closes after an accepted click and reopens after delay milliseconds, per holder.
         */
        private var enabled = true

        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                // The position is taken at click time and can be RecyclerView.NO_POSITION if the
                // holder has lost its position.
                adapter.callback(holder.adapterPosition)
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }

}
