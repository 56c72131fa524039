/*
 * Shows User items as rows in a recipient picker built on BaseItemAdapter. isForViewType claims an
 * item, createViewHolder inflates the row through createHolder, and onBindViewHolder fills in the
 * avatar, the full name and the friend-group badge.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import biz.cylevik.gifteka.models.users.User
import unnamed.BaseItemAdapter
import com.gifteka.R

class AvatarSizeRecipientAdapter(context: Context) : BaseItemAdapter<User, Any, SelectableUserAdapter.UserSelectViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Read from resources on the first bind, not at construction. The one pixel value is then used
     * as both the width and height of every avatar.
     */
    private val avatarSize by lazy {
        context.resources.getDimensionPixelSize(R.dimen.events_create_select_recipient_item_avatar_size)
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    /**
     * Any User is claimed; the list and the position are not looked at.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    fun createHolder(parent: ViewGroup): SelectableUserAdapter.UserSelectViewHolder {
        // Passing attachToRoot false leaves it to the RecyclerView to add the row to the parent.
        val layout = inflater.inflate(R.layout.item_select_recipient, parent, false)
        return SelectableUserAdapter.UserSelectViewHolder(layout)
    }

    override fun onBindViewHolder(holder: SelectableUserAdapter.UserSelectViewHolder, item: User) {
        holder.avatarView.loadUrlResized(item.photo?.large, avatarSize, avatarSize)
        holder.nameView.text = item.getFullName()
        // The group type is passed as is, and is null when the user has no relation.
        FriendsGroupBinder.bind(item.relation?.friendsGroupType, holder.groupView)
    }
}
