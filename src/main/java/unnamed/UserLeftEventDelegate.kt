/*
 * Handles USER_LEFT_EVENT notifications with the user-avatar event base. The message depends only
 * on the departing user's gender.
 */
package unnamed

import android.content.Context
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R

class UserLeftEventDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationEventUserAvatarAdapter(context, itemClickListener) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.USER_LEFT_EVENT
    }

    /**
     * The safe call makes a null user behave like a non-female one. Both null and MALE produce
     * notification_left_event_male, and the event argument is never read.
     */
    override fun getMessage(user: User?, event: Event?): String = when (user?.gender) {
        Gender.FEMALE -> context.getString(R.string.notification_left_event_female)
        else -> context.getString(R.string.notification_left_event_male)
    }
}
