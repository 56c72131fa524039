/*
 * Renders User items as rows inside a delegate-style item adapter. isForViewType claims any item
 * that is a User. createViewHolder inflates the Facebook add-user layout and reuses
 * UserSelectionAdapter's view holder, and binding fills in the avatar and the formatted name.
 */
package unnamed

import android.content.Context
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R

class FacebookUsersAdapter(private val context: Context) : BaseItemAdapter<User, Any, UserSelectionAdapter.UserViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    private val regularSpan = TypefaceSpan("sans-serif")
    private val mediumSpan = TypefaceSpan("sans-serif-medium")

    override fun createViewHolder(parent: ViewGroup): UserSelectionAdapter.UserViewHolder {
        val view = inflater.inflate(R.layout.item_add_facebook_user, parent, false)
        return UserSelectionAdapter.UserViewHolder(view)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int) = item is User

    override fun onBindViewHolder(holder: UserSelectionAdapter.UserViewHolder, user: User) {
        // The small photo URL is null when the user has no photo, and it is passed to the image
        // view as is.
        holder.avatarView.setImageURI(user.photo?.small)
        holder.nameView.text = UserNameFormatter.formatName(user)
    }
}
