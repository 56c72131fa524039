/*
 * Renders FAILED_WITHDRAW notifications as a simple icon row by giving
 * NotificationSimpleIconAdapter a fixed label, a fixed icon and a title built from the
 * notification's transaction. The label and drawable are resolved once, when the delegate is
 * constructed, and reused for every bound item.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import com.gifteka.R

class FailedWithdrawDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationSimpleIconAdapter(context, itemClickListener) {
    private val labelText = context.getString(R.string.notification_money_withdrawal_message)
    /**
     * The non-null assertion makes construction throw if the drawable resource cannot be resolved.
     */
    private val iconDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_withdrawal_failed)!!

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.FAILED_WITHDRAW
    }

    override fun getLabelText(): String {
        return labelText
    }

    override fun getIconDrawable(): Drawable {
        return iconDrawable
    }

    override fun getTitle(item: Notification): String {
        // The transaction is asserted non-null, so a FAILED_WITHDRAW notification without one
        // throws a NullPointerException when the title is built.
        val info = item.transaction!!
        val amount = info.currency.format(info.amount)
        // The formatted amount fills the placeholder of the title format string.
        return context.getString(R.string.notification_money_gift_out_title, amount)
    }
}
