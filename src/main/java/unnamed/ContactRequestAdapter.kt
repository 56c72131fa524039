/*
 * Binds User items into swipeable contact rows as one item delegate of a shared BaseListAdapter,
 * whose items it indexes by holder position. Checked and request-sent flags live in two
 * SparseBooleanArrays keyed by user id. Clicks reach ActionListener, and each click is debounced
 * per holder. The constructor's mode decides whether the checkbox area is hidden or sends
 * requests.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import ru.rambler.libs.swipe_layout.SwipeLayout

class ContactRequestAdapter(
        val adapter: BaseListAdapter<Any>,
        private val context: Context,
        val callback: ActionListener,
        private val filterEnabled: Boolean,
        val mode: Int)
    : BaseItemAdapter<User, Any, ContactRequestAdapter.ContactRequestViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Keyed by user id, so a flag follows its user when rows move; a missing key reads as false.
     */
    private val checkedStates = SparseBooleanArray()
    /**
     * Set to true when the checkbox area sends a request, and back to false only by cancelRequest.
     * While it is true, taps there send nothing.
     */
    private val requestStates = SparseBooleanArray()

    private val swipeHelper = SwipeStateHolder(context.resources.getDimensionPixelSize(R.dimen.friends_action_delete))

    companion object ModeConstants {
        var modeAccept = 1
            private set
        var modeReadOnly = 2
            private set
        private val TAG = ContactRequestAdapter::class.java.simpleName
    }

    interface ActionListener {
        fun onSendRequest(user: User)
        fun onAcceptClick(position: Int, mode: Int)
        fun onDeleteClick(user: User)
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createRequestHolder(parent)
    }

    /**
     * With the filter on, index 3 is refused even for a User, so another delegate must take it.
     * Example: with filterEnabled true, a User at i = 3 gives false and a User at i = 2 gives
     * true.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, i: Int): Boolean {
        var isUser = item is User
        if (filterEnabled) {
            isUser = isUser && i != 3
        }
        return isUser
    }

    override fun onBindViewHolder(holder: ContactRequestViewHolder, item: User) {
        Log.d(TAG, "onBindViewHolder")
        holder.nameView.text = UserNameFormatter.formatName(item)
        holder.avatarView.setImageURI(item.photo?.middle)

        swipeHelper.bindSwipeItem(holder.swipeLayout, item)

        holder.checkBox.isChecked = isChecked(item)

        // While a request for this user is pending, the progress bar is shown.
        val requestSent = isRequestSentAt(item.id)
        if (requestSent) {
            holder.checkBox.visibility = View.INVISIBLE
            holder.loadingBar.visibility = View.VISIBLE
        } else {
            holder.checkBox.visibility = View.VISIBLE
            holder.loadingBar.visibility = View.INVISIBLE
        }

        holder.checkBox.visibility = if (item.relation?.hasOutgoingRequest == true) View.GONE else View.VISIBLE
    }

    class ContactRequestViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        private val userContainer: ViewGroup = itemView.findViewById(R.id.userContainer)
        val deleteContainer: ViewGroup = itemView.findViewById(R.id.deleteContainer)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
        val loadingBar: ProgressBar = itemView.findViewById(R.id.pbLoading)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val checkBoxContainer: ViewGroup = itemView.findViewById(R.id.vgCheckBox)

        init {
            val drawable = context.createStateListDrawable(R.drawable.ic_add_members_checked, R.drawable.ic_add_members_incoming_add)
            checkBox.setButtonDrawable(drawable)
        }
    }

    /**
     * Listeners are attached once per holder and read adapterPosition at click time, so they
     * follow whatever row the holder is bound to.
     */
    fun createRequestHolder(parent: ViewGroup): ContactRequestViewHolder {
        val view = inflater.inflate(R.layout.item_contact_request, parent, false)
        val holder = ContactRequestViewHolder(view, context)

        // Each listener keeps its own enabled flag. A click clears it, and a runnable posted on
        // the view sets it again after DelayConfig.delay, so taps inside that window are dropped.
        holder.nameView.setOnClickListener(object : View.OnClickListener {
            val delay = DelayConfig.delay
            private var enabled = true

            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    callback.onAcceptClick(holder.adapterPosition, mode)
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        holder.deleteContainer.setOnClickListener(object : View.OnClickListener {
            val delay = DelayConfig.delay
            private var enabled = true

            override fun onClick(view: View) {
                if (enabled && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    enabled = false
                    val user = adapter.items[holder.adapterPosition] as User
                    swipeHelper.markClosed(user)
                    callback.onDeleteClick(user)
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // Read-only hides the checkbox area, accept makes it send requests, and any other mode
        // leaves it visible with no handler.
        if (mode == modeReadOnly) {
            holder.checkBoxContainer.visibility = View.GONE
        } else if (mode == modeAccept) {
            holder.checkBoxContainer.setOnClickListener(object : View.OnClickListener {
                val delay = DelayConfig.delay
                private var enabled = true

                override fun onClick(view: View) {
                    if (enabled && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        enabled = false
                        val user = adapter.items[holder.adapterPosition] as User
                        // Example: the first tap on user 7 flips its checked flag, marks 7
                        // pending, rebinds the row with the user as payload and calls
                        // onSendRequest. Later taps send nothing until cancelRequest clears 7.
                        if (!isRequestSentAt(user.id)) {
                            checkedStates.put(user.id, !isChecked(user))
                            requestStates.put(user.id, true)
                            adapter.notifyItemChanged(holder.adapterPosition, user)
                            callback.onSendRequest(user)
                        }
                        view.postDelayed({ enabled = true }, delay)
                    }
                }
            })
        }

        return holder
    }

    private fun isRequestSentAt(position: Int) = requestStates.get(position, false)

    /**
     * indexOf gives -1 when the user is not in the list.
     */
    fun toggleChecked(user: User) {
        val position = adapter.items.indexOf(user)
        checkedStates.put(user.id, !isChecked(user))
        adapter.notifyItemChanged(position)
    }

    /**
     * The stored flag is ORed with the relation flags. Example: stored false with
     * relation.isFriend true gives true; a null relation leaves the stored flag as the result.
     */
    fun isChecked(user: User): Boolean {
        var get = checkedStates.get(user.id, false)
        user.relation?.let {
            get = get || it.isFriend || it.hasOutgoingRequest
        }
        return get
    }

    /**
     * Only the pending mark is cleared; the checked flag flipped by the tap stays.
     */
    fun cancelRequest(user: User) {
        val position = adapter.items.indexOf(user)
        requestStates.put(user.id, false)
        adapter.notifyItemChanged(position)
    }
}
