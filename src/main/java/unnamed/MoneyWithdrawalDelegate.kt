/*
 * Renders MONEY_WITHDRAWAL notifications as a simple icon row with a fixed icon and label. The
 * title is just the formatted transaction amount.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import com.gifteka.R

class MoneyWithdrawalDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationSimpleIconAdapter(context, itemClickListener) {

    private val iconDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_withdrawal)!!

    private val labelText = context.getString(R.string.notification_money_withdrawal_message)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.MONEY_WITHDRAWAL
    }

    override fun getIconDrawable(): Drawable {
        return iconDrawable
    }

    override fun getLabelText(): String {
        return labelText
    }

    override fun getTitle(item: Notification): String {
        // Nothing is asserted here, so a missing transaction or currency yields an empty title
        // instead of throwing. For example, a null transaction makes the let block return null,
        // and the elvis operator turns that into "".
        return item.transaction?.let { info -> info.currency?.format(info.amount) } ?: ""
    }
}
