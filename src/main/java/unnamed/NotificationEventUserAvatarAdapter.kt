/*
 * Binds a notification row with the user's avatar on the left, the event image on the right, the
 * user's full name with the date, the event title and a message label. Holders are inflated with a
 * throttled click listener attached once, which passes the row's adapter position to the
 * constructor callback. The subclass builds the label from the user and event, either of which may
 * be null.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

abstract class NotificationEventUserAvatarAdapter(
    context: Context,
    private val callback: (position: Int) -> Unit
) : BaseNotificationAdapter<NotificationEventUserAvatarAdapter.UserAvatarViewHolder>(context) {

    companion object {
        private val TAG = NotificationEventUserAvatarAdapter::class.java.simpleName
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * One size serves both avatars, so left and right images are requested at the same square
     * dimensions.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    override fun createViewHolder(parent: ViewGroup) = inflateViewHolder(parent)

    fun inflateViewHolder(parent: ViewGroup): UserAvatarViewHolder {
        return UserAvatarViewHolder(inflater.inflate(R.layout.item_notification_event_with_user_avatar, parent, false))
                .also {
                    it.itemView.setOnClickListener(UserAvatarClickListener(DelayConfig.delay, it, this))
                }
    }

    override fun onBindViewHolder(holder: UserAvatarViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        val user = item.user
        val event = item.event

        // Both loads run on every bind with possibly null URLs, so a reused holder is always given
        // this item's values.
        holder.leftAvatar.loadUrlResized(user?.photo?.original, iconSize, iconSize)
        holder.rightAvatar.loadUrlResized(event?.image?.original, iconSize, iconSize)

        // The name parts are passed as nullable; getFullName gets nulls when the notification has
        // no user.
        holder.mainInfo.setData(getFullName(user?.firstName, user?.lastName), formatDate(item.date))

        holder.eventTitle.text = event?.title

        holder.label.text = getMessage(user, event)
    }

    /**
     * Called once per bind; implementations must handle a null user, a null event or both.
     */
    abstract fun getMessage(user: User?, event: Event?): String

    class UserAvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvLeftAvatar) as SimpleDraweeView
        val rightAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvRightAvatar) as SimpleDraweeView
        val mainInfo: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo) as MainInfoTextView
        val label: TextView = itemView.findViewById(R.id.tvLabel) as TextView
        val eventTitle: TextView = itemView.findViewById(R.id.tvEventTitle) as TextView
    }

    // Ignores further clicks until the delay has passed.
    class UserAvatarClickListener(
        private val delay: Long,
        private val holder: UserAvatarViewHolder,
        private val adapter: NotificationEventUserAvatarAdapter
    ) : View.OnClickListener {

        /**
         * Per-holder gate; a click while it is closed does nothing.
         */
        private var enabled = true

        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                // Re-enabled through the view's queue after delay milliseconds, so a double tap
                // within the delay yields one callback.
                adapter.callback(holder.adapterPosition)
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }

}
