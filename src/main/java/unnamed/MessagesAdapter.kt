/*
 * Paged chat list that adds long-press handling on top of LoadMoreAdapter's holder creation. Only
 * holders from the incoming and outgoing message delegates get the handler. The handler looks up
 * the message at the holder's current position and forwards it to the MessageClickListener when
 * accessLevel is FULL or the current user wrote the message.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import biz.cylevik.gifteka.models.Message
import biz.cylevik.gifteka.ui.events.show.AccessLevel

class MessagesAdapter(private val listener: MessageClickListener,
                      loadMoreListener: LoadMoreAdapter.LoadMoreListener,
                      orientation: String) : LoadMoreAdapter<Any>(loadMoreListener, orientation) {
    /**
     * Starts as GUEST, which limits long presses to the user's own messages; callers set it to
     * FULL after construction to allow everyone's.
     */
    var accessLevel = AccessLevel.GUEST
    private val userId = AuthManager.getCurrentUser()!!.id

    interface MessageClickListener {
        fun onMessageClick(message: Message, targetView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)

        if (holder is OutgoingMessageAdapter.OutgoingMessageHolder || holder is IncomingMessageAdapter.IncomingMessageHolder) {
            holder.itemView.setOnLongClickAction({
                val position = holder.adapterPosition
                // NO_POSITION means the holder is not bound to an item right now, so there is no
                // message to look up.
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickAction false
                val message = mItems[position] as Message
                // Without full access only the user's own messages can be acted on
                if (accessLevel == AccessLevel.FULL || message.author.id == userId) {
                    listener.onMessageClick(message, holder.itemView)
                    true
                } else {
                    false
                }
            })
        }

        return holder
    }
}
