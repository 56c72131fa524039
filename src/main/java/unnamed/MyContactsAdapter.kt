/*
 * Shows User items as contact rows that can be swiped, each with a formatted name, an avatar and a
 * friends group label. Swipe state lives in one SwipeStateHolder shared by all rows. It binds each
 * row's SwipeLayout to its item and is told to close an item once that item's delete icon is
 * pressed. The row body and the delete icon both report to ContactActionListener by adapter
 * position, and each drops a second click that comes within DelayConfig.delay.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import biz.cylevik.gifteka.models.users.User
import ru.rambler.libs.swipe_layout.SwipeLayout

class MyContactsAdapter(context: Context,
                        private val adapter: LoadMoreAdapter<Any>,
                        private val callback: ContactActionListener) :
    BaseItemAdapter<User, Any, MyContactsAdapter.MyContactViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Built with the pixel size of the friends_action_delete dimension, which is read once when
     * the adapter is constructed.
     */
    private val deleter = SwipeStateHolder(
        context.resources.getDimensionPixelSize(R.dimen.friends_action_delete))

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is User
    }

    override fun createViewHolder(parent: ViewGroup): MyContactViewHolder {
        val itemView = inflater.inflate(R.layout.item_my_contact, parent, false)
        val holder = MyContactViewHolder(itemView)
        holder.containerView.setOnClickListener(object : View.OnClickListener {

            private val clickDelay = DelayConfig.delay
            private var clickEnabled = true

            // Repeated clicks are ignored until the delay has passed
            override fun onClick(v: View) {
                if (!clickEnabled) return
                clickEnabled = false

                // The row body reports onDeleteClick with the position as it is, without the
                // NO_POSITION check that the delete icon makes.
                callback.onDeleteClick(holder.adapterPosition)

                // Clicks are enabled again after the delay. Each listener has its own flag, so the
                // row body and the delete icon are throttled separately.
                v.postDelayed({ clickEnabled = true }, clickDelay)
            }
        })
        holder.deleteView.setOnClickListener(object : View.OnClickListener {

            private val clickDelay = DelayConfig.delay
            private var clickEnabled = true

            // Repeated clicks are ignored until the delay has passed
            override fun onClick(v: View) {
                if (!clickEnabled || holder.adapterPosition == RecyclerView.NO_POSITION) return
                clickEnabled = false

                // The item is read from the outer LoadMoreAdapter's items before the callback
                // runs, so its swipe state is closed while the position still points to it.
                val o = adapter.items[holder.adapterPosition]
                deleter.markClosed(o)

                callback.onSwipeDismissed(holder.adapterPosition)

                v.postDelayed({ clickEnabled = true }, clickDelay)
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: MyContactViewHolder, item: User) {
        holder.nameView.text = UserNameFormatter.formatName(item)
        holder.avatarView.setImageURI(item.photo?.middle)
        // This runs on every bind because holders are recycled; each time, the swipe layout is
        // tied to the item now being shown.
        deleter.bindSwipeItem(holder.swipeLayout, item)
        FriendsGroupBinder.bind(item.relation?.friendsGroupType, holder.groupView)
    }

    class MyContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val containerView: ViewGroup = itemView.findViewById(R.id.userContainer)
        val groupView: TextView = itemView.findViewById(R.id.tvGroup)
        val deleteView: ImageView = itemView.findViewById(R.id.ivDelete)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
    }

    interface ContactActionListener {
        fun onDeleteClick(position: Int)
        fun onSwipeDismissed(position: Int)
    }
}
