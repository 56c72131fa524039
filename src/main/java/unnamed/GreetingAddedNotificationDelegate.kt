/*
 * A row delegate for GREETING_WAS_ADDED notifications. It leaves the layout and binding to
 * NotificationEventBottomAvatarAdapter and supplies the greeting icon for hidden senders and the
 * message text chosen by gender.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender
import com.gifteka.R

class GreetingAddedNotificationDelegate(
        context: Context, 
        itemClickListener: (position: Int) -> Unit)
    : NotificationEventBottomAvatarAdapter(context, itemClickListener) {

    /**
     * Loaded once and shared by all rows. `!!` makes construction fail if the resource is missing.
     */
    private val greetingIcon = ContextCompat.getDrawable(context, R.drawable.im_news_greeting)!!

    override fun getIncognitoDrawable(): Drawable = greetingIcon

    /**
     * Matches any Notification of type GREETING_WAS_ADDED, wherever it sits in the list.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is Notification
                    && item.type == NotificationType.GREETING_WAS_ADDED

    /**
     * Only FEMALE gets the female wording. A null gender or any other value gets the male text.
     */
    override fun getGenderText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> context.getString(R.string.notification_greeting_added_message_female)
                else -> context.getString(R.string.notification_greeting_added_message_male)
            }
}
