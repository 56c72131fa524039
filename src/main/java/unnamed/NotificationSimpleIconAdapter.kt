/*
 * Binds a notification row with only an icon, a label and a headline with the date; no images are
 * loaded and no event fields are read. Each holder gets a throttled click listener at inflation,
 * which passes the adapter position to the constructor callback. Subclasses supply the icon and
 * label, and derive the headline from the whole notification.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView

import com.gifteka.R

abstract class NotificationSimpleIconAdapter(
    context: Context,
    private val callback: (position: Int) -> Unit
) : BaseNotificationAdapter<NotificationSimpleIconAdapter.SimpleIconViewHolder>(context) {

    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup) = inflateViewHolder(parent)

    fun inflateViewHolder(parent: ViewGroup): SimpleIconViewHolder {
        return SimpleIconViewHolder(inflater.inflate(R.layout.item_notification_with_simple_icon, parent, false))
                .also {
                    it.itemView.setOnClickListener(SimpleIconClickListener(DelayConfig.delay, it, this))
                }
    }

    override fun onBindViewHolder(holder: SimpleIconViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        // Icon and label come from the subclass on every bind, independent of the item.
        holder.leftIcon.setImageDrawable(getIconDrawable())

        holder.label.text = getLabelText()

        // getTitle sees the full notification, so it is the one place where item data shapes the
        // text.
        holder.mainInfo.setData(getTitle(item), formatDate(item.date))
    }

    /**
     * Called once per bind with the item being shown.
     */
    abstract fun getTitle(notification: Notification): String

    abstract fun getLabelText(): String

    abstract fun getIconDrawable(): Drawable

    class SimpleIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftIcon: ImageView = itemView.findViewById(R.id.ivLeftIcon) as ImageView
        val mainInfo: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo) as MainInfoTextView
        val label: TextView = itemView.findViewById(R.id.tvLabel) as TextView
    }

    // Ignores further clicks until the delay has passed.
    class SimpleIconClickListener(
        private val delay: Long,
        private val holder: SimpleIconViewHolder,
        private val adapter: NotificationSimpleIconAdapter
    ) : View.OnClickListener {

        /**
         * Closes on each accepted click and reopens after delay milliseconds, for this holder
         * only.
         */
        private var enabled = true

        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                // The position is read at click time and can be RecyclerView.NO_POSITION after the
                // row is removed.
                adapter.callback(holder.adapterPosition)
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }

}
