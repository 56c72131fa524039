/*
 * Renders notification rows for an account credit made by the user, claiming only Notification
 * items of type ACCOUNT_WAS_CREDITED_BY_YOU; the label and icon are fixed, and only the title
 * varies per item.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType

import com.gifteka.R

class AccountCreditedByYouDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationSimpleIconAdapter(context, itemClickListener) {

    /**
     * Label text and icon are resolved once when the delegate is built, and every row reuses them.
     */
    private val message = context.getString(R.string.notification_charge_money_message)
    private val icon = ContextCompat.getDrawable(context, R.drawable.im_notifications_add_funds)!!

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.ACCOUNT_WAS_CREDITED_BY_YOU
    }

    override fun getLabelText(): String = message

    override fun getIconDrawable(): Drawable = icon

    /**
     * Unlike the money-back row, this requires a transaction: a null one throws
     * NullPointerException here.
     */
    override fun getTitle(item: Notification): String {
        val info = item.transaction!!
        // The transaction's own currency formats the amount before it is placed into the title
        // string.
        val amount = info.currency.format(info.amount)
        return context.getString(R.string.notification_charge_money_title, amount)
    }
}
