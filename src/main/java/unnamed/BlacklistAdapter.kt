/*
 * Lists blocked users in a RecyclerView with a swipe-to-reveal delete action, claiming User items
 * and binding each row's name, avatar and swipe state. Click listeners are attached once per view
 * holder at inflation, not on each bind. They read the holder's adapter position when tapped, so a
 * recycled row reports the position it currently shows. Row taps go to onUserClick and delete taps
 * to onDeleteClick of the BlacklistCallback, each guarded against repeat taps for
 * DelayConfig.delay milliseconds.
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
import ru.rambler.libs.swipe_layout.SwipeLayout

class BlacklistAdapter(context: Context, private val callback: BlacklistAdapter.BlacklistCallback) : BaseItemAdapter<User, Any, BlacklistAdapter.BlacklistUserViewHolder>() {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is User
    }

    interface BlacklistCallback {
        fun onUserClick(position: Int)
        fun onDeleteClick(position: Int)
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * One instance is shared by all rows, built from the friends_action_delete dimension in pixels
     * and given each row's swipe layout and user on bind.
     */
    private val swipeHelper: SwipeStateHolder = SwipeStateHolder(context.resources.getDimensionPixelSize(R.dimen.friends_action_delete))

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(parent)
    }

    fun inflateHolder(parent: ViewGroup): BlacklistUserViewHolder {
        val view = inflater.inflate(R.layout.item_blacklisted_user, parent, false)
        val viewHolder = BlacklistUserViewHolder(view)

        // Because the listeners are attached here, rebinding a recycled holder keeps the same two
        // listener instances and their clickable flags.
        viewHolder.userContainer.setOnClickListener(BlacklistAdapter.BlacklistUserClickListener(DelayConfig.delay, viewHolder, this))
        viewHolder.deleteContainer.setOnClickListener(BlacklistDeleteClickListener(DelayConfig.delay, viewHolder, this))
        return viewHolder
    }

    override fun onBindViewHolder(holder: BlacklistUserViewHolder, item: User) {
        holder.nameView.text = item.getFullName()

        // photo is nullable, so a user without a photo passes null to setImageURI.
        holder.avatarView.setImageURI(item.photo?.middle)

        swipeHelper.bindSwipeItem(holder.swipeLayout, item)
    }

    class BlacklistUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val userContainer: ViewGroup = itemView.findViewById(R.id.userContainer)
        val deleteContainer: ViewGroup = itemView.findViewById(R.id.deleteContainer)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
    }

    /**
     * Ignores taps while clickable is false; a Runnable posted to the view restores the flag after
     * time milliseconds.
     */
    class BlacklistUserClickListener(private val time: Long, private val holder: BlacklistAdapter.BlacklistUserViewHolder, private val adapter: BlacklistAdapter) : View.OnClickListener {

        private var clickable: Boolean = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                adapter.callback.onUserClick(holder.adapterPosition)

                view.postDelayed(object : Runnable {
                    override fun run() {
                        clickable = true
                    }
                }, time)
            }
        }
    }

    /**
     * Uses the same guard as the row listener but reports to onDeleteClick; each listener keeps
     * its own flag, so a row tap does not block a delete tap.
     */
    class BlacklistDeleteClickListener(private val time: Long, private val holder: BlacklistAdapter.BlacklistUserViewHolder, private val adapter: BlacklistAdapter) : View.OnClickListener {

        private var clickable: Boolean = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                adapter.callback.onDeleteClick(holder.adapterPosition)

                view.postDelayed(object : Runnable {
                    override fun run() {
                        clickable = true
                    }
                }, time)
            }
        }
    }

}
