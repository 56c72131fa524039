/*
 * Binds Event items into list rows and reports row taps through ItemClickListener.
 * createViewHolder inflates the row and attaches a throttled click listener. onBindViewHolder
 * fills the holder's views from the event and dims every row whose status is not ACTIVE. Image
 * sizes, the current user and the reference time for dates are taken once at construction and
 * reused for every bind.
 */
package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.users.MyUser
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class EventsAdapter(context: Context,
                    val callback: ItemClickListener)
                    : BaseItemAdapter<Event, Any, EventsAdapter.EventViewHolder>() {
    private val context: Context = context
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val imageWidth = getPhotoWidth(context)
    private val imageHeight: Int = context.resources.getDimensionPixelSize(R.dimen.events_item_photo_height)
    private val avatarSize: Int = context.resources.getDimensionPixelSize(R.dimen.events_item_user_photo_size)
    private val currentUser: MyUser = AuthManager.getCurrentUser()!!
    /**
     * Captured once, so dates are formatted against the time the adapter was created, not the time
     * of each bind.
     */
    private val now: LocalDateTime = LocalDateTime.now()

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Claims any item that is an Event, regardless of position.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is Event

    override fun createViewHolder(parent: ViewGroup): EventViewHolder {
        val view = inflater.inflate(R.layout.item_event, parent, false)
        val holder = EventViewHolder(view)
        holder.itemView.setOnClickListener(ThrottledClickListener(delay = DelayConfig.delay, holder = holder, adapter = this))
        return holder
    }

    // Ignores further clicks until the delay has passed.
    class ThrottledClickListener(val delay: Long, val holder: EventViewHolder, val adapter: EventsAdapter) : View.OnClickListener {
        /**
         * Cleared on a tap and set back after delay milliseconds by a runnable posted on the
         * clicked view.
         */
        var enable = true
        override fun onClick(v: View) {
            if (enable) {
                enable = false
                // The holder's adapter position is read at tap time, so it reflects where the row
                // currently sits.
                adapter.callback.onItemClick(holder.adapterPosition)
                v.postDelayed({
                    enable = true
                }, delay)
            }
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, item: Event) {
        holder.avatar.loadUrlResized(item.recipient?.photo?.large, avatarSize, avatarSize)
        holder.userName.text = item.recipient?.getFullName()
        holder.date.text = DateFormatting.formatDate(item.creationDate, now)
        holder.title.text = item.title
        if (item.image == null) {
            // Clearing the URI stops a recycled row from keeping the previous event's picture
            // while hidden.
            holder.image.setImageURI(null as String?)
            holder.image.visibility = View.GONE
        } else {
            holder.image.loadUrlResized(item.image!!.large, imageWidth, imageHeight)
            holder.image.visibility = View.VISIBLE
        }

        // Non-ACTIVE events show a status label tinted with the status color and get a dimmed row.
        // ACTIVE rows hide the label and undo the dimming, which matters because holders are
        // reused.
        when (item.status) {
            EventStatus.ACTIVE -> {
                holder.setDimmed(false)
                holder.status.visibility = View.GONE
            }
            else -> {
                holder.setDimmed(true)
                holder.status.visibility = View.VISIBLE
                holder.status.text = item.status.toString()
                // Tints the label's background in place; nothing is tinted when it has no
                // background.
                holder.status.backgroundDrawable?.apply {
                    setColorFilter(item.status.color, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        if (item.description == null) {
            holder.description.visibility = View.GONE
        } else {
            holder.description.visibility = View.VISIBLE
        }
        // Set unconditionally, so a null description also clears text left over from a recycled
        // row.
        holder.description.text = item.description
    }

    class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val userName: TextView = itemView.findViewById(R.id.tvUserName)
        val date: TextView = itemView.findViewById(R.id.tvDate)
        val status: TextView = itemView.findViewById(R.id.tvStatus)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val image: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
        val description: TextView = itemView.findViewById(R.id.tvDescription)
        private val overlay: View = itemView.findViewById(R.id.vOverlay)

        /**
         * Dimmed rows use 0.35 alpha on the content views and the overlay, and undimmed rows
         * restore 1. The status label is not included, so it stays at full opacity.
         */
        fun setDimmed(dimmed: Boolean) {
            val alpha = if (dimmed) 0.35f else 1f
            avatar.alpha = alpha
            userName.alpha = alpha
            date.alpha = alpha
            title.alpha = alpha
            image.alpha = alpha
            description.alpha = alpha
            overlay.alpha = alpha
        }
    }
}
