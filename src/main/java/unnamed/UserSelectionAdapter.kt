/*
 * A load-more list adapter that tracks selection per user id in three sparse boolean maps:
 * checked, locked and in progress. Tapping a row flips its checked state, marks the user locked
 * and in progress, redraws the row and passes the change to SelectionCallback. While a user is in
 * progress, binding shows a progress bar in place of the checkbox. The caller must call
 * clearProgress when its request finishes, or that row keeps ignoring taps.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class UserSelectionAdapter(private val callback: SelectionCallback, loader: LoadMoreAdapter.LoadMoreListener) : LoadMoreAdapter<Any>(loader) {
    /**
     * The maps are keyed by user id rather than position, so state survives paging and reordering.
     * Ids that are absent read as false.
     */
    val checkedUsers = SparseBooleanArray()
    /**
     * Set to true on every accepted tap and never cleared here. It is read through isLocked.
     */
    val lockedUsers = SparseBooleanArray()
    private val progressUsers = SparseBooleanArray()

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, i)
        val delay = DelayConfig.delay

        // clickable debounces taps per holder. After any tap, even a rejected one, further taps
        // are ignored until DelayConfig.delay milliseconds have passed.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            private var clickable = true
            override fun onClick(view: View) {
                if (clickable) {
                    clickable = false
                    // The NO_POSITION check skips taps that land while the row is being removed or
                    // laid out again.
                    if (holder is UserSelectionAdapter.UserViewHolder && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        val user = items[holder.adapterPosition] as User
                        // A user with a pending request ignores taps, so at most one toggle per
                        // user is in flight.
                        if (!isInProgress(user.id)) {
                            val value = !isChecked(user.id)
                            checkedUsers.put(user.id, value)
                            lockedUsers.put(user.id, true)
                            progressUsers.put(user.id, true)
                            notifyItemChanged(holder.adapterPosition, user)
                            callback.onUserToggled(holder.adapterPosition, user, value)
                        }
                    }
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            clickable = true

                        }
                    }, delay)
                }
            }

        })

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)
        if (holder is UserSelectionAdapter.UserViewHolder) {
            val user = items[holder.adapterPosition] as User
            val inProgress = isInProgress(user.id)
            val isChecked = isChecked(user.id)
            holder.checkBox.isChecked = isChecked
            // INVISIBLE keeps the hidden view's space, so the row does not shift when the checkbox
            // and spinner swap.
            if (inProgress) {
                holder.checkBox.visibility = View.INVISIBLE
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.checkBox.visibility = View.VISIBLE
                holder.progressBar.visibility = View.INVISIBLE
            }
        }
    }

    private fun isInProgress(userId: Int): Boolean =
            progressUsers.get(userId, false)

    /**
     * This does not notify the adapter, so the spinner stays visible until the caller refreshes
     * the row.
     */
    fun clearProgress(user: User) {
        progressUsers.put(user.id, false)
    }

    /**
     * Flips the checked state and redraws the row without setting lock or progress and without
     * invoking the callback.
     */
    fun toggleUser(user: User) {
        val index=items.indexOf(user)
        checkedUsers.put(user.id, !isChecked(user.id))
        notifyItemChanged(index)
    }

    fun isChecked(userId: Int): Boolean =
            checkedUsers.get(userId, false)

    fun isLocked(userId: Int): Boolean =
            lockedUsers.get(userId, false)

    interface SelectionCallback {
        public fun onUserToggled(position: Int, user: User, checked: Boolean)
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = itemView.findViewById<TextView>(R.id.tvUserName)
        val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.pbLoading)

        init {
            val context=view.context

            // Replaces the checkbox's default button with a state-list drawable built from the two
            // add-members icons.
            val checkBoxDrawable = context.createStateListDrawable(R.drawable.ic_add_members_checked, R.drawable.ic_add_members_incoming_add)
            checkBox.buttonDrawable = checkBoxDrawable
        }
    }
}
