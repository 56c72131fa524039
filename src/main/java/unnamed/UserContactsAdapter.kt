/*
 * Binds User items into contact rows that show the name, avatar and friends group. It reports row
 * clicks by adapter position to the OnUserClickListener given at construction, and each row's
 * listener drops repeat clicks until a delay passes.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class UserContactsAdapter(context: Context,
                          private val callback: OnUserClickListener) : BaseItemAdapter<User, Any, UserContactsAdapter.UserViewHolder>() {
    /**
     * The inflater is obtained once from the constructor's context and is reused for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): UserViewHolder {
        val root = inflater.inflate(R.layout.item_user_contacts, parent, false)
        val holder = UserViewHolder(root)
        // Each new holder gets its own UserClickListener, so throttling applies per row and is not
        // shared across the list.
        holder.itemView.setOnClickListener(UserClickListener(DelayConfig.delay, holder, this))
        return holder
    }

    /**
     * Only User items are accepted; any other item returns false here.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is User
    }

    override fun onBindViewHolder(holder: UserViewHolder, user: User) {
        with(user) {
            holder.nameView.text = getFullName()
            // photo?.middle is null when photo is null, and that null is passed straight to
            // setImageURI.
            holder.avatarView.setImageURI(photo?.middle)
            // A null relation passes a null group type to FriendsGroupBinder.
            FriendsGroupBinder.bind(relation?.friendsGroupType, holder.groupView)
        }
    }

    interface OnUserClickListener {
        fun onUserClick(position: Int)
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val groupView: TextView = itemView.findViewById(R.id.tvGroup)
    }

    // Ignores further clicks until the delay has passed
    class UserClickListener(private val delay: Long,
                            private val holder: UserViewHolder,
                            private val adapter: UserContactsAdapter) : View.OnClickListener {
        /**
         * Each listener instance keeps its own flag, so the delay on one row does not block clicks
         * on another row.
         */
        private var clickEnabled = true

        private fun setClickEnabled(enabled: Boolean) {
            clickEnabled = enabled
        }

        override fun onClick(v: View) {
            if (clickEnabled) {
                setClickEnabled(false)
                // adapterPosition is read at click time, so the listener gets the row's current
                // position rather than its position when it was bound.
                adapter.callback.onUserClick(holder.adapterPosition)
                // Posted on the clicked view. Clicks come back after delay milliseconds, which is
                // DelayConfig.delay here.
                v.postDelayed({ setClickEnabled(true) }, delay)
            }
        }
    }
}
