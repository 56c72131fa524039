/*
 * Selects EVENT_APPROVED notifications and supplies their message text; everything else, including
 * itemClickListener, is passed through to NotificationEventUserAvatarAdapter.
 */
package unnamed

import android.content.Context
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R

class EventApprovedDelegate(
        context: Context,
        itemClickListener: ((position: Int) -> Unit))
    : NotificationEventUserAvatarAdapter(context, itemClickListener) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is Notification
                    && item.type == NotificationType.EVENT_APPROVED

    /**
     * Only Gender.FEMALE selects the female string; a null user, a null gender or any other value
     * gets the male string.
     */
    override fun getMessage(user: User?, event: Event?): String =
            when (user?.gender) {
                Gender.FEMALE -> context.getString(R.string.notification_event_approved_female)
                else -> context.getString(R.string.notification_event_approved_male)
            }
}
