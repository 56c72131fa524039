/*
 * Handles NEW_PARTICIPANT_REQUEST notifications with the user-avatar event base. It overrides only
 * the type check and the message text.
 */
package unnamed

import android.content.Context
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R

class NewParticipantRequestDelegate(
    context: Context,
    itemClickListener: (Int) -> Unit
) :
    NotificationEventUserAvatarAdapter(context, itemClickListener) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.NEW_PARTICIPANT_REQUEST
    }

    /**
     * Returns the same fixed string for every item. The user and event arguments are ignored, so
     * neither gender nor null values change the message.
     */
    override fun getMessage(user: User?, event: Event?): String =
        context.getString(R.string.notification_wants_to_join)
}
