package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

/**
 * Rows of users with pending requests. Only name and avatar are bound, and every action goes to
 * callback by adapter position.
 */
class IncomingRequestAdapter(private val context: Context,
                             val callback: RequestCallback) : BaseItemAdapter<User, Any, IncomingRequestAdapter.IncomingRequestViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    /**
     * Listeners are set once per inflated holder, not per bind, and look up the position when
     * tapped.
     */
    fun inflateViewHolder(parent: ViewGroup): IncomingRequestViewHolder {
        val itemView = inflater.inflate(R.layout.item_incoming_participant_request, parent, false)
        val vh = IncomingRequestViewHolder(itemView)
        vh.userContainer.setOnClickListener(RequestAcceptClickListener(DelayConfig.delay, vh, this))
        vh.confirmIcon.setOnClickListener(RequestDeclineClickListener(DelayConfig.delay, vh, this))
        vh.declineContainer.setOnClickListener(RequestConfirmClickListener(DelayConfig.delay, vh, this))
        return vh
    }

    override fun onBindViewHolder(holder: IncomingRequestViewHolder, item: User) {
        holder.userName.text = item.getFullName()
        holder.avatar.setImageURI(item.photo?.middle)
    }

    class IncomingRequestViewHolder(view: View)
        : RecyclerView.ViewHolder(view) {
        val userName = itemView.findViewById<TextView>(R.id.tvUserName)
        val avatar = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val userContainer = itemView.findViewById<ViewGroup>(R.id.userContainer)
        val declineContainer = itemView.findViewById<ViewGroup>(R.id.declineContainer)
        val confirmIcon = itemView.findViewById<ImageView>(R.id.ivConfirm)
    }

    /**
     * The positions passed here can be RecyclerView.NO_POSITION if the row was removed before the
     * tap was handled.
     */
    interface RequestCallback {

        fun onAccept(position: Int)
        fun onDecline(position: Int)
        fun onConfirm(position: Int)
    }
}
