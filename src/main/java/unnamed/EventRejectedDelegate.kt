/*
 * Shows a notification row for an event that a user rejected, and accepts only EVENT_REJECTED
 * items. inflateViewHolder inflates the row and attaches a throttled click listener that sends the
 * current adapter position to callback. On bind, after the superclass step, it loads the user's
 * photo and the event image into two avatars at a fixed square size. It then fills in the user's
 * name with the formatted date, the event title, and a gendered label.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class EventRejectedDelegate(context: Context, private val callback: (Int) -> Unit) : BaseNotificationAdapter<EventRejectedDelegate.EventRejectedViewHolder>(context) {
    private val inflater = LayoutInflater.from(context)
    /**
     * Read once per delegate and reused on every bind; both avatars are requested as squares of
     * this many pixels.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.EVENT_REJECTED
    }

    fun inflateViewHolder(parent: ViewGroup): EventRejectedViewHolder {
        val view = inflater.inflate(R.layout.item_notification_event_rejected, parent, false)
        val holder = EventRejectedViewHolder(view)
        // Same per-row guard as elsewhere: clicks are ignored for DelayConfig.delay after one is
        // handled, and the position is read at click time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            private var clickEnabled = true

            override fun onClick(v: View) {
                if (clickEnabled) {
                    clickEnabled = false
                    callback(holder.adapterPosition)
                    // Re-enables clicks after the delay; each row gets its own listener object, so
                    // the flag only blocks clicks on that row.
                    v.postDelayed({ clickEnabled = true }, DelayConfig.delay)
                }
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: EventRejectedViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        val event = item.event
        val user = item.user
        holder.leftAvatar.loadUrlResized(user?.photo?.original, iconSize, iconSize)
        holder.rightAvatar.loadUrlResized(event?.image?.original, iconSize, iconSize)
        holder.mainInfo.setData(getTextOrDefault(user?.firstName, user?.lastName), formatDate(item.date))
        holder.eventTitle.text = event?.title

        // A null user gives a null gender, which takes the male string.
        holder.label.text = getRejectedMessage(user?.gender)
    }

    /**
     * FEMALE maps to the female text; every other value, null included, maps to the male text, for
     * example MALE gives notification_event_rejected_male.
     */
    private fun getRejectedMessage(gender: Gender?): String = when (gender) {
        Gender.FEMALE -> context.getString(R.string.notification_event_rejected_female)
        else -> context.getString(R.string.notification_event_rejected_male)
    }

    class EventRejectedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftAvatar = itemView.findViewById<View>(R.id.sdvLeftAvatar) as SimpleDraweeView
        val rightAvatar = itemView.findViewById<View>(R.id.sdvRightAvatar) as SimpleDraweeView
        val mainInfo = itemView.findViewById<View>(R.id.tvMainInfo) as MainInfoTextView
        val eventTitle = itemView.findViewById<View>(R.id.tvEventTitle) as TextView
        val label = itemView.findViewById<View>(R.id.tvLabel) as TextView
    }
}
