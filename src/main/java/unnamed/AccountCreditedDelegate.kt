/*
 * Renders ACCOUNT_WAS_CREDITED_BY_EVENT notifications as list rows. isForViewType selects those
 * items, and createHolder inflates the row and attaches a debounced click listener.
 * onBindViewHolder then fills the icon, avatar, amount text, date, title and label from the
 * notification's event and transaction. Strings, icon and size are read from the context once, at
 * construction, and reused for every bind.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class AccountCreditedDelegate(
        context: Context,
        val itemClickListener: ((position: Int) -> Unit))
    : BaseNotificationAdapter<AccountCreditedDelegate.AccountCreditedHolder>(context) {

    private val eventCompletedLabel = context.getString(R.string.notification_event_completed)
    /**
     * The !! makes construction throw if the drawable cannot be loaded; the same instance is set
     * on every bound row.
     */
    private val iconDrawable = ContextCompat.getDrawable(context, R.drawable.im_notifications_add_funds)!!
    private val creditedText = context.getString(R.string.notification_account_was_credited_money)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createHolder(parent)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is Notification
                    && item.type == NotificationType.ACCOUNT_WAS_CREDITED_BY_EVENT


    fun createHolder(parent: ViewGroup): AccountCreditedHolder {
        val view = inflater.inflate(R.layout.item_notification_account_was_credited_by_event, parent, false)
        val holder = AccountCreditedHolder(view)
        // Each holder gets its own listener, so the debounce flag is per row, and the position is
        // read at tap time rather than bind time, which keeps it right after items move.
        holder.itemView.setOnClickListener(AccountCreditedClickListener(DelayConfig.delay, holder, this))
        return holder
    }


    override fun onBindViewHolder(holder: AccountCreditedHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        val event = item.event
        val image = event?.image

        holder.iconView.setImageDrawable(iconDrawable)
        // A null event or image passes a null URL; width and height are both iconSize.
        holder.avatarView.loadUrlResized(image?.original, iconSize, iconSize)
        holder.mainInfoView.setData(getTransactionText(item), formatDate(item.date))
        holder.titleView.text = event?.title
        holder.labelView.text = eventCompletedLabel
    }


    /**
     * When a transaction is present, its currency formats its amount; with a null transaction the
     * generic credited text is shown instead.
     */
    private fun getTransactionText(notification: Notification): String =
            notification.transaction?.let { it.currency.format(it.amount) }
                    ?: creditedText


    class AccountCreditedHolder(view: View)
        : RecyclerView.ViewHolder(view) {

        val iconView: ImageView = itemView.findViewById(R.id.ivLeftIcon)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvRightAvatar)
        val labelView: TextView = itemView.findViewById(R.id.tvLabel)
        val titleView: TextView = itemView.findViewById(R.id.tvEventTitle)
        val mainInfoView: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo)

    }

}
