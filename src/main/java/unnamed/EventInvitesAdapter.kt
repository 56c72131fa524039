/*
 * Shows event invitations: sender avatar and name, a relative date, a title phrased by invite type
 * and sender gender, an optional description and an optional event image. Row taps and the accept
 * and reject buttons each go to EventInviteListener with the current adapter position. Each of the
 * three sits behind its own DelayConfig.delay cooldown. The event image waits for a layout pass so
 * it can be requested at the view's measured height. The holder remembers that pending listener so
 * a rebind can cancel it.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.event.EventInviteType
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.MyUser
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class EventInvitesAdapter(private val context: Context,
                          val callback: EventInviteListener)
    : BaseItemAdapter<EventInvite, Any, EventInvitesAdapter.EventInviteViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The width the event image is requested at; its height comes from the laid-out view instead.
     */
    private val photoWidth: Int = context.resources.getDimensionPixelSize(R.dimen.events_invite_item_photo_width)
    private val avatarSize: Int = context.resources.getDimensionPixelSize(R.dimen.events_item_user_photo_size)
    private val currentUser: MyUser = AuthManager.getCurrentUser()!!
    /**
     * Captured once, so every date in the list is formatted against the moment the adapter was
     * built rather than the moment each row binds.
     */
    private val currentTime: LocalDateTime = LocalDateTime.now()

    override fun createViewHolder(parent: ViewGroup): EventInviteViewHolder {

        val view = inflater.inflate(R.layout.item_event_invite, parent, false)
        val holder = EventInviteViewHolder(view)

        // Repeated clicks are ignored until the delay has passed
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            // Each listener keeps its own flag, so a tap on accept does not block a tap on reject
            // or on the row.
            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    callback.onItemClick(holder.adapterPosition)
                    v.postDelayed({ enabled = true }, DelayConfig.delay)
                }
            }
        })

        holder.acceptButton.setOnClickListener(object : View.OnClickListener {

            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    callback.onAcceptClick(holder.adapterPosition)
                    v.postDelayed({ enabled = true }, DelayConfig.delay)
                }
            }
        })

        holder.rejectButton.setOnClickListener(object : View.OnClickListener {

            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    callback.onRejectClick(holder.adapterPosition)
                    v.postDelayed({ enabled = true }, DelayConfig.delay)
                }
            }
        })

        return holder
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is EventInvite
    }

    override fun onBindViewHolder(holder: EventInviteViewHolder, item: EventInvite) {
        holder.avatar.loadUrlResized(item.sender.photo?.large, avatarSize, avatarSize)

        holder.userName.text = item.sender.getFullName()
        holder.date.setText(DateFormatting.formatDate(item.event.creationDate, currentTime))
        // Example: a PARTICIPANT invite uses the participant string whatever the gender. Any other
        // type uses the _f string for a FEMALE sender and the _m string for every other gender.
        val childResId = if (item.type == EventInviteType.PARTICIPANT) R.string.event_invite_title_participant
        else
            if (item.sender.gender == Gender.FEMALE) R.string.event_invite_title_recipient_f
            else R.string.event_invite_title_recipient_m
        // The event title is substituted into the chosen string's format argument.
        holder.title.text = context.getString(childResId, item.event.title)

        if (item.event.description == null) {
            holder.description.visibility = View.GONE
        } else {
            holder.description.visibility = View.VISIBLE
        }
        // Set even when null, which empties the hidden view so a recycled holder shows no stale
        // text.
        holder.description.text = item.event.description

        // Drop the listener left over from a previous bind of this holder
        if (holder.layoutListener != null) {
            // Without this, a listener registered for an earlier item could still fire and load
            // that item's image into the holder after it has been rebound.
            holder.image.viewTreeObserver.removeOnGlobalLayoutListener(holder.layoutListener)
        }
        val image = item.event.image
        if (image == null) {
            // The cast selects the String overload of setImageURI; passing null clears the image
            // still shown from a previous bind.
            holder.image.setImageURI(null as String?)
            holder.image.visibility = View.GONE
        } else {
            // The image is loaded once the view has been measured, so its height is known
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first callback so the image is requested once per bind, not
                    // on every later layout.
                    holder.image.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Before layout the height is 0, which is why the load is deferred until this
                    // point.
                    holder.image.loadUrlResized(image.large, photoWidth, holder.image.height)
                }
            }
            holder.image.viewTreeObserver.addOnGlobalLayoutListener(listener)
            holder.layoutListener = listener
            holder.image.visibility = View.VISIBLE
        }
    }

    class EventInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.sdvImage)
        val userName = itemView.findViewById<TextView>(R.id.tvUserName)
        val date = itemView.findViewById<TextView>(R.id.tvDate)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val description = itemView.findViewById<TextView>(R.id.tvDescription)
        val acceptButton = itemView.findViewById<Button>(R.id.btnAccept)
        val rejectButton = itemView.findViewById<Button>(R.id.btnReject)
        /**
         * The listener from the latest bind that had an image; it may already have fired and
         * removed itself, in which case removing it again has no effect.
         */
        var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    }

    interface EventInviteListener {
        fun onItemClick(position: Int)
        fun onAcceptClick(position: Int)
        fun onRejectClick(position: Int)
    }
}
