/*
 * Gives NotificationEventIconAdapter a fixed title, label and icon for GIFT_WAS_ADDED
 * notifications. All three are resolved from resources once, at construction, and are the same for
 * every item.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import com.gifteka.R

class GiftAddedDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationEventIconAdapter(context, itemClickListener) {

    override val title = context.getString(R.string.notification_new_gift)
    override val iconDrawable: Drawable

    override val labelText: String

    /**
     * labelText and iconDrawable are declared without initializers, so this block must assign both
     * before construction completes.
     */
    init {
        labelText = context.getString(R.string.notification_new_gift_added_to)
        // The assertion throws during construction if the drawable cannot be loaded.
        iconDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_new_gift)!!
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.GIFT_WAS_ADDED
    }

}
