/*
 * Handles NEW_MESSAGE notifications through the bottom-avatar base. It supplies a message-specific
 * incognito drawable and message text chosen from the gender the base passes in.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender
import com.gifteka.R

class NewMessageDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationEventBottomAvatarAdapter(context, itemClickListener) {

    /**
     * Resolved once at construction; the assertion throws if the resource is absent.
     */
    private val incognitoDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_new_message)!!

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.NEW_MESSAGE
    }

    override fun getIncognitoDrawable(): Drawable {
        return incognitoDrawable
    }

    /**
     * FEMALE picks the female text. Null and every other gender get the male text, so an item with
     * no gender never produces an empty string.
     */
    override fun getGenderText(gender: Gender?): String = when(gender) {
        Gender.FEMALE -> context.getString(R.string.notification_new_message_message_female)
        else -> context.getString(R.string.notification_new_message_message_male)
    }
}
