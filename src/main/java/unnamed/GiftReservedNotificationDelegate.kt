/*
 * A row delegate for gift-reserved notifications. It claims only GIFT_WAS_RESERVED items and
 * leaves the layout and base binding to NotificationEventBottomAvatarAdapter. It supplies the icon
 * for hidden users and the message chosen by gender. After the base binding runs, it rewrites the
 * main line with the first name and the formatted date.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GiftReservedNotificationDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventBottomAvatarAdapter(context, itemClickListener) {

    /**
     * Resolved once at construction and reused for every row; the !! throws there if the drawable
     * cannot be loaded.
     */
    private val icon: Drawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_gift_res)!!

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // Both the class and the type must match, so other Notification types are left for other
        // delegates.
        return item is Notification && item.type == NotificationType.GIFT_WAS_RESERVED
    }

    override fun onBindViewHolder(holder: BottomAvatarViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        // Runs after super so it replaces the main line; shows first name only, or the incognito
        // text when user or firstName is null.
        holder.mainInfo.setData(item.user?.firstName
                ?: context.getString(R.string.notification_incognito), formatDate(item.date))
    }

    /**
     * The same gift_res drawable stands in for hidden users here and in the unreserved delegate.
     */
    override fun getIncognitoDrawable(): Drawable = icon

    /**
     * Any gender other than FEMALE, including null, gets the male text.
     */
    override fun getGenderText(gender: Gender?): String {
        return when (gender) {
            Gender.FEMALE -> context.getString(R.string.notification_gift_reserved_message_female)
            else -> context.getString(R.string.notification_gift_reserved_message_male)
        }
    }

}
