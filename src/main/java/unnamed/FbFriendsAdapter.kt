/*
 * Shows User items as friend tiles that can be selected, and keeps the chosen users in a list held
 * by this adapter. A click adds or removes the user at the clicked position in selectedUsers, asks
 * the shared list adapter to redraw that row, and reports the position through onSelectionChanged.
 * Binding then shows or hides the shadow and check mark from that same list. Items are looked up
 * in the shared adapter's items, so holder positions must match that list.
 */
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

class FbFriendsAdapter(val adapter: BaseListAdapter<Any>,
                       context: Context,
                       val onSelectionChanged: (Int) -> Unit) :
    BaseItemAdapter<User, Any, FbFriendsAdapter.FbFriendViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Users are found here with contains and remove, so a match depends on User equality; nothing
     * in this adapter ever clears the list.
     */
    val selectedUsers: MutableList<User> = ArrayList()

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    override fun createViewHolder(parent: ViewGroup): FbFriendViewHolder {
        val itemView = inflater.inflate(R.layout.item_contact_empty_state_fb_friend,
                                        parent, false)
        val holder = FbFriendViewHolder(itemView)
        holder.itemView.setOnClickAction {
            val position = holder.adapterPosition
            // Clicks that arrive while the row has no position, for example while it is being
            // removed, are dropped so that the items lookup below never gets -1 as an index.
            if (position == RecyclerView.NO_POSITION) return@setOnClickAction
            val user = adapter.items[position] as User
            if (selectedUsers.contains(user)) {
                selectedUsers.remove(user)
            } else {
                selectedUsers.add(user)
            }
            adapter.notifyItemChanged(holder.adapterPosition)
            onSelectionChanged(holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: FbFriendViewHolder, item: User) {
        holder.avatarView.setImageURI(item.photo?.middle)
        holder.nameView.text = item.firstName
        if (selectedUsers.contains(item)) {
            holder.shadowView.visibility = View.VISIBLE
            holder.checkView.visibility = View.VISIBLE
        } else {
            holder.shadowView.visibility = View.GONE
            holder.checkView.visibility = View.GONE
        }
    }

    class FbFriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val avatarView: SimpleDraweeView = view.findViewById(R.id.sdvAvatar)
        val nameView: TextView = view.findViewById(R.id.tvName)
        val shadowView: View = view.findViewById(R.id.shadowView)
        val checkView: ImageView = view.findViewById(R.id.ivCheck)
    }
}
