/*
 * A row delegate for GIFT_WAS_UNRESERVED notifications, built on
 * NotificationEventBottomAvatarAdapter. Unlike the reserved delegate, it keeps the base class's
 * main line and supplies only the incognito icon and the message chosen by gender.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GiftUnreservedNotificationDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventBottomAvatarAdapter(context, itemClickListener) {

    /**
     * Shares the gift_res drawable with the reserved delegate; the !! throws at construction if it
     * cannot be resolved.
     */
    private val icon = ContextCompat.getDrawable(context, R.drawable.im_notifications_gift_res)!!

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // It differs from the reserved delegate's match only in the type, so the two never claim
        // the same item.
        return item is Notification && item.type == NotificationType.GIFT_WAS_UNRESERVED
    }

    override fun getIncognitoDrawable(): Drawable = icon

    /**
     * Any gender other than FEMALE, including null, gets the male text.
     */
    override fun getGenderText(gender: Gender?): String {
        return when (gender) {
            Gender.FEMALE -> context.getString(R.string.notification_gift_unreserved_message_female)
            else -> context.getString(R.string.notification_gift_unreserved_message_male)
        }
    }
}
