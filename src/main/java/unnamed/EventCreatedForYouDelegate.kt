/*
 * Selects EVENT_CREATED_FOR_YOU notifications and supplies the row's message text, chosen by the
 * notification user's gender; everything else comes from NotificationEventUserAvatarAdapter.
 */
package unnamed

import android.content.Context

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.User

import com.gifteka.R

class EventCreatedForYouDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventUserAvatarAdapter(context, itemClickListener) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.EVENT_CREATED_FOR_YOU
    }

    override fun getMessage(user: User?, event: Event?): String {
        // Only FEMALE picks the female string; MALE, any other gender, a null gender or a null
        // user all get the male form.
        return when (user?.gender) {
            Gender.FEMALE -> context.getString(R.string.notification_created_event_for_you_female)
            else -> context.getString(R.string.notification_created_event_for_you_male)
        }
    }
}
