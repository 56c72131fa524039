/*
 * Renders CONTACT_ACCEPTED notifications as rows showing the notification user's avatar, name,
 * date and a fixed label. createHolder inflates the contact layout and attaches a per-holder
 * ContactAcceptedClickListener, which reports taps by adapter position through clickCallback.
 * onBindViewHolder reads only the notification's user and date, so a missing user leaves null
 * photo and name values for the helper calls.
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

class ContactAcceptedDelegate(
        context: Context,
        val clickCallback: ((position: Int) -> Unit))
    : BaseNotificationAdapter<ContactAcceptedDelegate.ContactAcceptedHolder>(context) {

    private val inflater = LayoutInflater.from(context)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.notification_icon_size)
    private val contactAcceptedText = context.getString(R.string.notification_contact_accepted)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createHolder(parent)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is Notification
                    && item.type == NotificationType.CONTACT_ACCEPTED


    fun createHolder(parent: ViewGroup): ContactAcceptedHolder {
        val view = inflater.inflate(R.layout.item_notification_contact, parent, false)
        val holder = ContactAcceptedHolder(view)
        // The listener keeps this delegate so it can reach clickCallback when the row is tapped.
        holder.itemView.setOnClickListener(ContactAcceptedClickListener(DelayConfig.delay, holder, this))
        return holder
    }


    override fun onBindViewHolder(holder: ContactAcceptedHolder, item: Notification) {
        super.onBindViewHolder(holder, item)

        val user = item.user
        // The ?. chain yields null when the user, photo or original is missing, rather than
        // throwing.
        val image = user?.photo?.original

        holder.avatarView.loadUrlResized(image, iconSize, iconSize)
        // Named arguments make the text and date order explicit; first and last name may both be
        // null and are handed to getTextOrDefault as they are.
        holder.mainInfoView.setData(
                text = getTextOrDefault(user?.firstName, user?.lastName),
                date = formatDate(item.date))
        holder.labelView.text = contactAcceptedText
    }


    class ContactAcceptedHolder(view: View)
        : RecyclerView.ViewHolder(view) {

        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvLeftAvatar)
        val mainInfoView: MainInfoTextView = itemView.findViewById(R.id.tvMainInfo)
        val labelView: TextView = itemView.findViewById(R.id.tvLabel)

    }

}
