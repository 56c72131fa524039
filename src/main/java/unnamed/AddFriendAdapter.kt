/*
 * Shows User rows in a friend-adding list, with a name, an avatar, a friend-group label and a
 * checkbox that shows whether the user is already a friend or has an outgoing request. Each holder
 * is inflated with two click listeners, one for the row and one for the checkbox area, which
 * forward the holder's adapter position to the matching callback. The tracker passed in marks
 * users whose action is in progress, and for those the checkbox is swapped for a progress bar.
 * Only User items are handled by this adapter.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class AddFriendAdapter(
    context: Context,
    private val manager: CheckedItemTracker<in User>,
    internal val itemClick: (adapterPosition: Int) -> Unit,
    internal val checkBoxClick: (adapterPosition: Int) -> Unit
) : BaseItemAdapter<User, Any, AddFriendAdapter.AddFriendViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup) = inflateHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    override fun onBindViewHolder(holder: AddFriendViewHolder, item: User) {
        holder.nameView.text = UserNameFormatter.formatName(item)
        holder.avatarView.setImageURI(item.photo?.small)

        // A missing relation counts as unchecked, so users with no relation data show an empty
        // checkbox.
        holder.checkBox.isChecked = item.relation?.isFriendOrHasOutgoingRequest ?: false
        FriendsGroupBinder.bind(item.relation?.friendsGroupType, holder.groupView)
        // The checkbox area is hidden for the signed-in user and for existing friends, but it
        // stays visible for a pending outgoing request so that the request can be toggled back.
        holder.checkBoxContainer.visibility =
            if (AuthManager.getCurrentUser()?.id != item.id && item.relation?.isFriend != true) View.VISIBLE else View.GONE

        // Using INVISIBLE rather than GONE keeps the slot's size, so the row layout does not jump
        // while the checkbox and progress bar swap.
        if (manager.isChecked(item)) {
            holder.checkBox.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.checkBox.visibility = View.VISIBLE
            holder.progressBar.visibility = View.INVISIBLE
        }
    }

    fun inflateHolder(parent: ViewGroup): AddFriendViewHolder {
        val view = inflater.inflate(R.layout.item_add_friend, parent, false)
        val holder = AddFriendViewHolder(view)
        // The row and the checkbox area each get their own listener instance, so each has its own
        // repeat-tap guard and one does not block the other.
        holder.itemView.setOnClickListener(AddFriendItemClickListener(DelayConfig.delay, holder, this))
        holder.checkBoxContainer.setOnClickListener(AddFriendCheckBoxClickListener(DelayConfig.delay, holder, this))
        return holder
    }

    class AddFriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tvUserName)
        val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.pbLoading)
        val checkBoxContainer = itemView.findViewById<ViewGroup>(R.id.vgCheckBox)
        val groupView = itemView.findViewById<TextView>(R.id.tvGroup)

        /**
         * The default checkbox button is replaced by a state list drawable built from two
         * drawables.
         */
        init {
            checkBox.buttonDrawable = view.context.createStateListDrawable(
                R.drawable.ic_add_members_checked,
                R.drawable.ic_add_members_incoming_add
            )
        }
    }
}
