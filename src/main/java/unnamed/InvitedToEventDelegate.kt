/*
 * Selects YOU_HAVE_INVITED_TO_EVENT notifications and gives NotificationEventUserAvatarAdapter a
 * message chosen by the notification user's gender.
 */
package unnamed

import android.content.Context

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.User

import com.gifteka.R

class InvitedToEventDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventUserAvatarAdapter(context, itemClickListener) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.YOU_HAVE_INVITED_TO_EVENT
    }

    override fun getMessage(user: User?, event: Event?): String {
        // FEMALE takes the female invitation string; MALE, any other value, a null gender or a
        // null user fall back to the male one.
        return when (user?.gender) {
            Gender.FEMALE -> context.getString(R.string.notification_invited_you_to_event_female)
            else -> context.getString(R.string.notification_invited_you_to_event_male)
        }
    }
}
