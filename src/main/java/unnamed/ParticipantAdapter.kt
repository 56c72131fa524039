/*
 * Binds User items into participant rows that show an avatar, the full name, a role label and a
 * popup-menu icon whose visibility depends on the event's access rules. Row and menu click
 * listeners are attached once, when a holder is inflated. They report the holder's current adapter
 * position to the callback, throttled by DelayConfig.delay. Because eventViewModel is mutable,
 * each bind reads its event state again.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.event.EventUserType
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class ParticipantAdapter(private val context: Context,
                         val callback: ParticipantCallback,
                         var eventViewModel: EventViewModel) : BaseItemAdapter<User, Any, ParticipantAdapter.ParticipantViewHolder>() {

    /**
     * Labels are resolved once here, so binding does no resource lookups per row.
     */
    private val inflater = LayoutInflater.from(context)
    private val invitedText = context.getString(R.string.event_participants_invited)
    private val participantText = context.getString(R.string.event_participants_participant)
    private val recipientText = context.getString(R.string.event_show_info_recipient)
    private val ownerText = context.getString(R.string.event_owner)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, item: User) {
        holder.avatar.setImageURI(item.photo?.middle)
        holder.userName.text = item.getFullName()
        // Every bound user must carry an event relation; a null one throws here.
        val eventUserRelation = item.eventRelation!!
        // Invited wins over participated. When neither holds, or the participant type is not one
        // of the three, the label text is set to null.
        holder.invitedFlag.text = when {
            eventUserRelation.isInvited -> invitedText
            eventUserRelation.isParticipated -> {
                when (eventUserRelation.participantType) {
                    EventUserType.OWNER -> ownerText
                    EventUserType.RECIPIENT -> recipientText
                    EventUserType.SIMPLE -> participantText
                    else -> null
                }
            }
            else -> null
        }

        val event = eventViewModel.event
        // The menu is allowed only with full access on a non-archived event the viewer was not
        // invited to as recipient. It is also allowed only for a plain participant without a
        // recipient invite. No event means false.
        val modificationPossible = if (event != null) {
            val accessLevel = event.resolveAccessLevel()

            accessLevel == AccessLevel.FULL
                    && !event.hasInviteAsRecipient
                    && eventUserRelation.participantType != EventUserType.OWNER
                    && eventUserRelation.participantType != EventUserType.RECIPIENT
                    && !eventUserRelation.hasInviteAsRecipient
                    && event.status != EventStatus.ARCHIVED
        } else false
        // A draft shows the menu regardless, for example even on the owner's row.
        holder.popupMenu.visibility = View.VISIBLE.takeIf { modificationPossible || eventViewModel.isDraft() } ?: View.GONE
    }

    /**
     * Listeners read adapterPosition at click time, so a recycled holder reports its current row,
     * or RecyclerView.NO_POSITION while its position is unknown.
     */
    fun inflateViewHolder(parent: ViewGroup): ParticipantViewHolder {
        val itemView = inflater.inflate(R.layout.item_participant, parent, false)
        val vh = ParticipantViewHolder(itemView)
        vh.itemView.setOnClickListener(ParticipantClickListener(DelayConfig.delay, vh, this))
        vh.popupMenu.setOnClickListener(ParticipantPopupClickListener(DelayConfig.delay, vh, this))
        return vh
    }


    class ParticipantViewHolder(view: View)
        : RecyclerView.ViewHolder(view) {
        val avatar = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val userName = itemView.findViewById<TextView>(R.id.tvUserName)
        val invitedFlag = itemView.findViewById<TextView>(R.id.tvInvitedFlag)
        val popupMenu = itemView.findViewById<ImageView>(R.id.ivPopupMenu)
    }

    interface ParticipantCallback {

        fun onItemClick(position: Int)
        fun onPopupMenuClick(position: Int, view: View)
    }
}
