/*
 * Describes rows for GIFT_WAS_REMOVED notifications by supplying a fixed title, label text and
 * icon drawable to the inherited NotificationEventIconAdapter.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType

import com.gifteka.R

class GiftRemovedDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventIconAdapter(context, itemClickListener) {

    override val title: String = context.getString(R.string.notification_gift_removed)
    private val subtitle: String = context.getString(R.string.notification_gift_removed_from)
    /**
     * Resolved once at construction and returned for every row; the !! makes construction throw if
     * the drawable lookup yields null.
     */
    private val icon = ContextCompat.getDrawable(context, R.drawable.im_notifications_gift_removed)!!

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.GIFT_WAS_REMOVED
    }

    override val iconDrawable: Drawable get() = icon

    override val labelText: String get() = subtitle
}
