/*
 * Handles YOU_GIFTED_MONEY notifications with NotificationEventIconAdapter, supplying an empty
 * title, a fixed label and an icon. After the base binding, onBindViewHolder writes an
 * amount-based title and the formatted date into the row's main info view.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import com.gifteka.R

class YouGiftedMoneyDelegate(context: Context, itemClickListener: (Int) -> Unit) : NotificationEventIconAdapter(
    context,
    itemClickListener
) {

    /**
     * The overridden properties return the private fields declared below through getters. Those
     * fields are resolved once at construction and returned unchanged on every read.
     */
    override val iconDrawable: Drawable
        get() = _iconDrawable

    override val title: String
        get() = _title

    override val labelText: String
        get() = _labelText

    /**
     * Left empty because the visible title is built per item in buildTitle instead.
     */
    private val _title = ""

    private val _labelText = context.getString(R.string.notification_money_gift_out_message)

    /**
     * The assertion throws during construction if the drawable resource is missing.
     */
    private val _iconDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_debiting_funds)!!


    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.YOU_GIFTED_MONEY
    }

    override fun onBindViewHolder(holder: IconViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        // Applied after the base binding, so this text and date take precedence over any mainInfo
        // content the base sets.
        holder.mainInfo.setData(buildTitle(item), formatDate(item.date))
    }

    private fun buildTitle(notification: Notification): String {
        // The transaction is asserted non-null, so binding an item without one throws a
        // NullPointerException.
        val info = notification.transaction!!
        val amount = info.currency.format(info.amount)
        return context.getString(R.string.notification_money_gift_out_title, amount)
    }
}
