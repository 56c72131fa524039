/*
 * Binds User rows of a shared LoadMoreAdapter list, showing the avatar, full name and either a
 * checkbox or a progress bar. It also holds the selection state. Selection and loading state live
 * in two SparseBooleanArrays keyed by user id, not position, so they survive view recycling and
 * list shifts. The click listeners write to these maps. clearLoading and toggleSelection update
 * them from outside and redraw the row through the outer adapter.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import biz.cylevik.gifteka.models.event.EventUserType
import biz.cylevik.gifteka.models.users.User

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class ParticipantsAdapter(
        val adapter: LoadMoreAdapter<Any>,
        val context: Context,
        val callback : ParticipantActionListener) : BaseItemAdapter<User, Any, ParticipantsAdapter.UserViewHolder>(){

    private val inflater = LayoutInflater.from(context)

    /**
     * Maps a user id to a locally chosen selection; ids that are absent read as false.
     */
    val selectedUsers = SparseBooleanArray()

    /**
     * Maps a user id to whether a selection change is in flight; it is set by
     * CheckBoxClickListener and reset only by clearLoading.
     */
    val loadingUsers = SparseBooleanArray()

    companion object {
        private val TAG = ParticipantsAdapter::class.java.simpleName
        // Exposes the private tag so the click listeners can log under this adapter's name.
        fun getTag() = TAG
    }

    /**
     * Resolved on the first bind, then reused for every avatar request.
     */
    private val avatarSize by lazy {
        context.getResources().getDimensionPixelSize(R.dimen.events_create_participants_add_item_avatar_size)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is User
    }

    override fun onBindViewHolder(holder: ParticipantsAdapter.UserViewHolder, user: User) {
        holder.avatarView.loadUrlResized(user.photo?.large, avatarSize, avatarSize)
        holder.nameView.text = user.getFullName()

        val isLoading = isLoading(user.id)
        val isSelected = isSelected(user)
        holder.checkBox.isChecked = isSelected

        // INVISIBLE still reserves the checkbox's space while loading; owner and recipient rows
        // get GONE, which removes it from the layout.
        if (isLoading) {
            holder.checkBox.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.VISIBLE
        } else {
            val type = user.eventRelation?.participantType

            holder.checkBox.visibility = if(type == EventUserType.OWNER || type == EventUserType.RECIPIENT){
                View.GONE
            } else{
                View.VISIBLE
            }

            holder.progressBar.visibility = View.INVISIBLE
        }

    }

    override fun createViewHolder(parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.item_add_participants, parent, false)
        val holder = UserViewHolder(view)

        holder.itemView.setOnClickListener(ItemClickListener(DelayConfig.delay,this, holder))
        holder.checkBoxContainer.setOnClickListener(CheckBoxClickListener(DelayConfig.delay,this,holder))

        return holder
    }

    fun isLoading(userId: Int) : Boolean{
        return loadingUsers.get(userId,false)
    }

    fun toggleSelection(user : User){
        val position = adapter.items.indexOf(user)
        selectedUsers.put(user.id, !isSelected(user))
        adapter.updateItem(user, position)
    }

    fun clearLoading(user: User) {
        val position = adapter.items.indexOf(user)
        loadingUsers.put(user.id,false)
        adapter.updateItem(user,position)
    }

    /**
     * True if the user was chosen locally or already has an invited, participated or requested
     * relation. For example, a user with isInvited true reads as selected even when the map holds
     * false. A user with no relation depends on the map alone.
     */
    fun isSelected(user: User) : Boolean{
        val isSelected = selectedUsers.get(user.id, false)
        return user.eventRelation?.let {
            isSelected
                    ||
                    it.isInvited
                    ||
                    it.isParticipated
                    ||
                    it.isRequested
        } ?: isSelected
    }

    fun selectAll() {
        // Clearing first drops ids no longer in the list. Then every User currently listed is
        // marked, and the whole list is redrawn.
        selectedUsers.clear()
        adapter.items
                .filterIsInstance<User>()
                .forEach { selectedUsers.put(it.id, true) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Besides clearing the map, each user's relation is replaced with a copy whose three flags are
     * false; otherwise isSelected would still report invited or participating users as selected.
     * Loading flags are left as they are.
     */
    fun deselectAll() {
        selectedUsers.clear()
        adapter.items
                .filterIsInstance<User>()
                .forEach {
                    val eventRelation = it.eventRelation
                    it.eventRelation = eventRelation?.copy(
                            isInvited = false,
                            isParticipated = false,
                            isRequested = false
                    )
                }
        adapter.notifyDataSetChanged()
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val nameView = itemView.findViewById(R.id.tvUserName) as TextView
        val avatarView = itemView.findViewById(R.id.sdvAvatar) as SimpleDraweeView
        val checkBox = itemView.findViewById(R.id.checkbox) as CheckBox
        val progressBar = itemView.findViewById(R.id.pbLoading) as ProgressBar
        val checkBoxContainer = itemView.findViewById(R.id.vgCheckBox) as ViewGroup

        init {
            checkBox.buttonDrawable = view.context.createStateListDrawable(
                    R.drawable.ic_add_members_checked,
                    R.drawable.ic_add_members_incoming_add
            )
        }
    }

    interface ParticipantActionListener{
        fun onUserSelectionChanged(user: User, isSelected: Boolean)
        fun onUserClicked(user: User)

    }
}
