/*
 * Binds a notification row showing the acting user's avatar on the left, the event image on the
 * right and the event title, with an incognito variant when the notification has no user. Each
 * holder gets one click listener when it is inflated; binding only fills views, so a row keeps its
 * listener across rebinds. Clicks reach the constructor callback as an adapter position, with
 * repeat taps held back by the listener's flag. Subclasses supply the gender label and the
 * incognito drawable.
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

import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

abstract class NotificationEventBottomAvatarAdapter(
    context: Context,
    private val callback: (position: Int) -> Unit
) : BaseNotificationAdapter<NotificationEventBottomAvatarAdapter.BottomAvatarViewHolder>(context) {

    companion object {
        private val TAG = NotificationEventBottomAvatarAdapter::class.java.simpleName
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Sizes are read once at construction, not per bind: bottomIconSize is used for the left user
     * avatar and iconSize for the right event image.
     */
    private val bottomIconSize = context.resources.getDimensionPixelSize(R.dimen.notification_bottom_icon_size)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    override fun createViewHolder(parent: ViewGroup) = inflateViewHolder(parent)

    fun inflateViewHolder(parent: ViewGroup): BottomAvatarViewHolder {
        return BottomAvatarViewHolder(inflater.inflate(R.layout.item_notification_event_with_bottom_avatar, parent, false))
                .also {
                    // The listener keeps the holder rather than a position, so the position is
                    // looked up when the click happens.
                    it.itemView.setOnClickListener(BottomAvatarClickListener(DelayConfig.delay, it, this))
                }
    }

    override fun onBindViewHolder(holder: BottomAvatarViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        val event = item.event
        val user = item.user
        val image = event?.image

        // The left icon gets the incognito drawable on every bind, with or without a user; only
        // the bottom image's visibility follows the user.
        holder.leftIcon.setImageDrawable(getIncognitoDrawable())
        holder.leftAvatar.loadUrlResized(user?.photo?.original, bottomIconSize, bottomIconSize)
        holder.rightAvatar.loadUrlResized(image?.original, iconSize, iconSize)

        val mainText: String
        // Both branches set visibility because recycled holders keep the last row's state: a row
        // bound with no user, then reused for a named user, would otherwise keep the bottom image
        // showing.
        if (user == null) {
            holder.bottomImage.visibility = View.VISIBLE
            mainText = context.getString(R.string.notification_incognito)
        } else {
            holder.bottomImage.visibility = View.GONE
            mainText = getFullName(user.firstName, user.lastName)
        }
        holder.mainInfo.setData(mainText, formatDate(item.date))

        // A null event leaves the title empty, matching the safe calls above.
        holder.eventTitle.text = event?.title
        // The gender is null for incognito rows, so getGenderText must accept null.
        holder.label.text = getGenderText(user?.gender)
    }

    abstract fun getGenderText(gender: Gender?): String

    abstract fun getIncognitoDrawable(): Drawable

    class BottomAvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftIcon: ImageView = itemView.findViewById(R.id.ivLeftIcon) as ImageView
        val leftAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvLeftAvatar) as SimpleDraweeView
        val bottomImage: ImageView = itemView.findViewById(R.id.ivBottomImage) as ImageView
        val rightAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvRightAvatar) as SimpleDraweeView
        val mainInfo: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo) as MainInfoTextView
        val label: TextView = itemView.findViewById(R.id.tvLabel) as TextView
        val eventTitle: TextView = itemView.findViewById(R.id.tvEventTitle) as TextView
    }

    // Ignores further clicks until the delay has passed.
    class BottomAvatarClickListener(
        private val delay: Long,
        private val holder: BottomAvatarViewHolder,
        private val adapter: NotificationEventBottomAvatarAdapter
    ) : View.OnClickListener {

        /**
         * Gate for this holder only; it starts open and closes for delay milliseconds after each
         * accepted click.
         */
        private var enabled = true

        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                // adapterPosition is read at click time, so it follows moves since binding, and it
                // is RecyclerView.NO_POSITION once the holder has no position.
                adapter.callback(holder.adapterPosition)
                // The reopening runnable runs on the view's UI thread after delay milliseconds;
                // with a delay of 500, two taps 200 ms apart give one callback.
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }

}
