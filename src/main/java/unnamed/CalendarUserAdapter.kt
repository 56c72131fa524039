/*
 * RecyclerView delegate adapter that draws calendar items carrying a user as an avatar plus full
 * name, and passes row taps to OnUserSelectedListener by adapter position. Each row gets its own
 * ItemClickListener, which drops repeat taps on that row until DelayConfig.delay milliseconds have
 * passed.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.CalendarItem
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class CalendarUserAdapter(
    private val context: Context,
    val callback: OnUserSelectedListener
) : BaseItemAdapter<CalendarItem, Any, CalendarUserAdapter.UserViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val itemSize: Int = context.resources.getDimensionPixelSize(R.dimen.events_calendar_item_photo_size)

    /**
     * Only CalendarItem entries whose user is non-null belong to this delegate, though
     * onBindViewHolder still reads the user null-safely.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is CalendarItem && item.user != null
    }

    override fun createViewHolder(parent: ViewGroup): UserViewHolder {
        val view = inflater.inflate(R.layout.item_calendar_user, parent, false)
        val holder = UserViewHolder(view)
        view.setOnClickListener(ItemClickListener(DelayConfig.delay, holder, this))
        return holder
    }


    override fun onBindViewHolder(holder: UserViewHolder, item: CalendarItem) {
        val user = item.user
        // Requests the large photo at the square item size, which is read once from resources in
        // the constructor.
        holder.avatarView.loadUrlResized(user?.photo?.large, itemSize, itemSize)
        holder.nameView.text = user?.getFullName()
    }

    interface OnUserSelectedListener {
        fun onUserClick(adapterPosition: Int)
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
    }

    // Ignores further clicks until the delay has passed
    class ItemClickListener(
        private val delay: Long,
        private val holder: UserViewHolder,
        private val adapter: CalendarUserAdapter
    ) : View.OnClickListener {
        private var enabled = true

        override fun onClick(v: View) {
            if (enabled) {
                enabled = false
                adapter.callback.onUserClick(holder.adapterPosition)
                // Re-enables taps after the delay; the flag belongs to each listener, so a tap on
                // another row is not blocked.
                v.postDelayed({ enabled = true }, delay)
            }
        }
    }

    companion object {
        private val TAG = NotesCalendarAdapter::class.java.simpleName
    }
}
