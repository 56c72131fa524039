/*
 * Shows MONEY_BACK_FROM_EVENT notifications through NotificationEventIconAdapter with a fixed
 * message and icon. After the superclass bind, it puts the refunded amount and the formatted date
 * into mainInfo.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType

import com.gifteka.R

class MoneyBackDelegate(context: Context, itemClickListener: (Int) -> Unit) :
        NotificationEventIconAdapter(context, itemClickListener) {
    override val title: String = ""

    private val message = context.getString(R.string.notification_money_funded_message)
    private val icon = ContextCompat.getDrawable(context, R.drawable.im_notifications_add_funds)!!

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.MONEY_BACK_FROM_EVENT
    }

    override val labelText: String get() = message

    override val iconDrawable: Drawable get() = icon

    override fun onBindViewHolder(holder: IconViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
        // Runs after super.onBindViewHolder, so this amount text is the last value set on mainInfo
        // for these rows.
        holder.mainInfo.setData(getAmountText(item), formatDate(item.date))
    }

    private fun getAmountText(item: Notification): String? {
        val info = item.transaction
        // With no transaction the amount text is null; otherwise the currency formats the amount
        // and the result fills the notification_charge_money_title template.
        return if (info != null) {
            val amount = info.currency.format(info.amount)
            context.getString(R.string.notification_charge_money_title, amount)
        } else {
            null
        }
    }
}
