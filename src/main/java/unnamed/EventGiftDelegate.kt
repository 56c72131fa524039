/*
 * Renders the ordinary gift rows of an event's gift list in a RecyclerView, as one delegate chosen
 * by isForViewType among the list's item types. Each holder is inflated once with click listeners
 * that report through GiftClickCallback. Each bind then restyles the row from the gift's
 * reservation state and decides whether the overflow menu shows, based on the event and the
 * current user. The event field can be reassigned by the owner, and the menu stays hidden while it
 * is null. The current user's id is read once at construction, so a signed-in user must exist by
 * then.
 */
package unnamed

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.GiftType
import biz.cylevik.gifteka.models.ReserveState
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class EventGiftDelegate(private val context: Context, val callback: GiftClickCallback, var event: Event?) : BaseItemAdapter<GiftViewModel, Any, EventGiftDelegate.GiftViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Shown in place of a reserver's name when a reserved gift carries no user.
     */
    private val incognitoName: String
    /**
     * This id is captured once in init, so a later change of signed-in user is not seen by this
     * delegate.
     */
    private val currentUserId: Int

    interface GiftClickCallback {
        fun onMenuClick(position: Int)
        fun onGiftClick(view: View, position: Int)
    }

    init {
        inflater = LayoutInflater.from(context)
        incognitoName = context.getString(R.string.event_gifts_gift_incognito)
        // The non-null assertion throws if no user is signed in when the delegate is created.
        currentUserId = AuthManager.getCurrentUser()!!.id
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // Only GIFT-typed view models match here, because money gifts are matched by
        // MoneyGiftDelegate.
        return item is GiftViewModel && item.type == GiftType.GIFT
    }

    fun inflateHolder(parent: ViewGroup): GiftViewHolder {
        val result = GiftViewHolder(inflater.inflate(R.layout.item_event_gift, parent, false))
        // Listeners are attached once per holder here rather than in onBindViewHolder, so a
        // recycled holder keeps the same listener instances.
        result.itemView.setOnClickListener(GiftItemClickListener(result, this))
        result.menu.setOnClickListener(GiftMenuClickListener(DelayConfig.delay,
                result, this))
        return result
    }

    override fun onBindViewHolder(holder: GiftViewHolder, item: GiftViewModel) {
        holder.photo.setImageURI(item.image?.middle)
        holder.title.text = item.title
        bindDescription(holder, item)
        // A view model whose gift is null throws at this assertion.
        bindReservation(holder, item.gift!!)
    }

    private fun bindDescription(holder: GiftViewHolder, item: GiftViewModel) {
        // Setting the text even when it is null clears leftover text from a recycled holder.
        holder.description.text = item.description
        if (item.description != null) {
            holder.description.visibility = View.VISIBLE
        } else {
            holder.description.visibility = View.GONE
        }
    }

    private fun bindReservation(holder: GiftViewHolder, gift: Gift) {
        // Each branch sets every styled property, so a recycled holder never keeps the other
        // state's strike-through, alpha, avatar or height.
        if (gift.reserved === ReserveState.RESERVE_STATE_NO) {
            // Free rows are 72dp tall and reserved rows are 88dp, which leaves room for the
            // reserved-by line.
            holder.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 72f.dpToPx())
            holder.reservedBy.text = null
            // ANDing with the inverted flag clears only the strike-through bit and leaves the
            // other paint flags intact.
            holder.title.paintFlags = holder.title.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.title.alpha = 0.87f
            holder.description.paintFlags = holder.description.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.description.alpha = 0.54f
            holder.reservedBy.visibility = View.GONE
            holder.reservedContainer.visibility = View.GONE
            holder.userPhoto.setImageDrawable(null)
            holder.photo.alpha = 0.94f
        } else {
            // When the reserving user is null, the incognito label is used instead of a full name.
            val reservedName = if (gift.user != null) gift.user!!.getFullName() else incognitoName
            holder.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 88f.dpToPx())
            holder.reservedBy.text = context.getString(R.string.event_gifts_gift_reserved_by, reservedName)
            // ORing sets the strike-through bit, so repeated binds of a reserved gift leave the
            // flags unchanged.
            holder.title.paintFlags = holder.title.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.title.alpha = 0.53f
            holder.description.paintFlags = holder.description.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.description.alpha = 0.25f
            holder.reservedBy.visibility = View.VISIBLE
            holder.reservedContainer.visibility = View.VISIBLE
            // A null URI clears any earlier avatar when the reserver or their photo is unknown.
            holder.userPhoto.setImageURI(if (gift.user != null && gift.user!!.photo != null)
                gift.user!!.photo!!.small
            else
                null)
            holder.photo.alpha = 0.4f
        }
        // The menu also requires an open event, meaning one that is not completed, archived or
        // canceled. Example: in an open event without FULL access, a gift reserved by another user
        // hides the menu, while the same gift reserved by currentUserId shows it.
        if (event != null) {
            // Without full access the menu is shown only for free gifts or gifts reserved by the current user
            holder.menu.visibility = if ((event!!.resolveAccessLevel() == AccessLevel.FULL ||
                            gift.reserved === ReserveState.RESERVE_STATE_NO ||
                            gift.user != null &&
                            gift.user!!.id == currentUserId) &&
                    !event!!.isCompleted &&
                    event!!.status !== EventStatus.ARCHIVED &&
                    event!!.status !== EventStatus.CANCELED)
                View.VISIBLE
            else
                View.GONE
        } else {
            // With no event set, access cannot be resolved, so the menu is hidden.
            holder.menu.visibility = View.GONE
        }
    }

    /**
     * Each child view is looked up once per holder, so binds avoid repeated findViewById calls. A
     * cast throws if the layout lacks an id or uses another view type there.
     */
    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: SimpleDraweeView = itemView.findViewById(R.id.sdvGiftPhoto) as SimpleDraweeView
        val userPhoto: SimpleDraweeView = itemView.findViewById(R.id.sdvUserPhoto) as SimpleDraweeView
        val title: TextView = itemView.findViewById(R.id.tvTitle) as TextView
        val description: TextView = itemView.findViewById(R.id.tvDescription) as TextView
        val reservedBy: TextView = itemView.findViewById(R.id.tvReservedBy) as TextView
        val menu: ImageView = itemView.findViewById(R.id.ivMenu) as ImageView
        val reservedContainer: ViewGroup = itemView.findViewById(R.id.vgReserved) as ViewGroup

    }
}
