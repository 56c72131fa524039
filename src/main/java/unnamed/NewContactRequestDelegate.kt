/*
 * Builds and binds rows for NEW_CONTACT_REQUEST notifications directly on BaseNotificationAdapter.
 * createViewHolder inflates the contact layout and attaches a click listener that passes the row's
 * adapter position to the callback. onBindViewHolder then fills the avatar, the name-and-date line
 * and a fixed label. The listener ignores repeat taps until DelayConfig.delay has elapsed.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.ui.feed.notifications.delegates.view.MainInfoTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class NewContactRequestDelegate(
    context: Context,
    private val callback: (Int) -> Unit
) : BaseNotificationAdapter<NewContactRequestDelegate.ContactRequestViewHolder>(context) {

    private val inflater = LayoutInflater.from(context)
    /**
     * The same pixel size is used for both width and height, so the avatar is requested as a
     * square.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)
    private val message = context.getString(R.string.notification_new_contact_request_message)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.NEW_CONTACT_REQUEST
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflate(parent)
    }

    /**
     * The listener is attached once per inflated holder rather than on each bind. It still reports
     * the correct row after recycling because it reads the position at click time.
     */
    fun inflate(parent: ViewGroup): ContactRequestViewHolder {
        return ContactRequestViewHolder(
            inflater.inflate(
                R.layout.item_notification_contact,
                parent,
                false
            )
        ).apply {
            itemView.setOnClickListener(
                ContactRequestClickListener(DelayConfig.delay, this, this@NewContactRequestDelegate)
            )
        }
    }

    override fun onBindViewHolder(holder: ContactRequestViewHolder, item: Notification) {
        // Base binding runs first, so the assignments below come after anything it sets.
        super.onBindViewHolder(holder, item)
        // let is called without a safe call, so the block runs even when user is null. In that
        // case every field access below yields null, which is passed on to loadUrlResized and
        // getTextOrDefault.
        item.user.let {
            holder.avatar.loadUrlResized(
                it?.photo?.original,
                iconSize,
                iconSize
            )
            holder.title.setData(getTextOrDefault(it?.firstName, it?.lastName), formatDate(item.date))
        }

        holder.label.text = message
    }

    class ContactRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and cached. Each cast throws if the layout's view
         * under that id has a different type.
         */
        val avatar: SimpleDraweeView = itemView.findViewById<View>(R.id.sdvLeftAvatar) as SimpleDraweeView
        val title: MainInfoTextView = itemView.findViewById<View>(R.id.tvMainInfo) as MainInfoTextView
        val label: TextView = itemView.findViewById<View>(R.id.tvLabel) as TextView
    }

    class ContactRequestClickListener(
        private val delay: Long,
        private val holder: NewContactRequestDelegate.ContactRequestViewHolder,
        private val delegate: NewContactRequestDelegate
    ) : View.OnClickListener {

        /**
         * The flag belongs to one listener, and so to one row view, so throttling in one row never
         * blocks taps on other rows.
         */
        private var enabled = true

        override fun onClick(v: View) {
            if (enabled) {
                enabled = false
                // adapterPosition is read at click time. It can be RecyclerView.NO_POSITION (-1)
                // while the holder's position is unresolved, and that value is passed on as is.
                delegate.callback.invoke(holder.adapterPosition)
                // The flag is reset later via the view's message queue. For example, with a delay
                // of 500 ms, a second tap at 200 ms is ignored and a tap at 600 ms is accepted.
                v.postDelayed({ enabled = true }, delay)
            }
        }

    }
}
