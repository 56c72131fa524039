/*
 * Paged user list with single-choice selection: LoadMoreAdapter creates and binds the rows, and
 * this class adds a radio button state and a click handler that drops repeat taps. selectedUser
 * decides which row is checked. selectedPosition caches that row's index so a click can redraw
 * only the old and new rows before it reports the choice to UserSelectionCallback.
 */
package unnamed

import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class SelectableUserAdapter(
    val callback: UserSelectionCallback,
    var selectedUser: User?,
    loader: LoadMoreListener
) : LoadMoreAdapter<Any>(loader) {

    /**
     * -1 means not yet known; the first click works it out from selectedUser.
     */
    private var selectedPosition: Int = -1


    interface UserSelectionCallback {
        fun onUserSelected(user: User)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.setOnClickListener(SelectClickListener(DelayConfig.delay, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (holder is UserSelectViewHolder) {
            val user = this.items[position] as User
            // The checked state comes from equality with selectedUser, not from position.
            holder.radioButton.isChecked = user == this.selectedUser
        }
    }

    class UserSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val radioButton: AppCompatRadioButton = itemView.findViewById(R.id.radioBtn)
        val groupView: TextView = itemView.findViewById(R.id.tvGroup)
    }

    // Ignores further clicks until the delay has passed
    class SelectClickListener(
        private val delay: Long,
        private val adapter: SelectableUserAdapter,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        private var clicked = true

        override fun onClick(v: View) {
            if (clicked) {
                clicked = false
                if (holder is UserSelectViewHolder && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    val position = holder.getAdapterPosition()
                    val user = adapter.items[position] as User
                    // Example: selectedUser sits at index 2 and the user taps row 5.
                    // selectedPosition becomes 2, rows 2 and 5 are redrawn, then selectedPosition
                    // becomes 5. If selectedUser is not in items, indexOf gives -1 and only row 5
                    // is redrawn.
                    if (adapter.selectedPosition == -1) {
                        adapter.selectedPosition = adapter.selectedUser?.let { adapter.items.indexOf(it) } ?: -1
                    }
                    adapter.selectedUser = user
                    if (adapter.selectedPosition != -1) {
                        adapter.notifyItemChanged(adapter.selectedPosition, adapter.items[adapter.selectedPosition])
                    }
                    adapter.notifyItemChanged(position, adapter.items[position])
                    adapter.selectedPosition = position
                    adapter.callback.onUserSelected(adapter.selectedUser!!)
                }
                // clicked is true while taps are accepted; it is reset after the delay even when
                // the tap was ignored.
                v.postDelayed({ clicked = true }, delay)
            }
        }
    }
}
