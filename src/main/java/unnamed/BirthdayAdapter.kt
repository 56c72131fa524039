/*
 * Draws friend-birthday entries inside a list of mixed items. isForViewType claims only Feed items
 * whose type is FRIEND_BIRTHDAY. createViewHolder inflates the row and attaches a click listener
 * that ignores repeat clicks. onBindViewHolder fills in the avatar, full name and date. Dates are
 * formatted against one moment taken when the adapter is built, so every row uses the same
 * reference time.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class BirthdayAdapter(context: Context, private val onItemClick: (Int) -> Unit)
    : BaseItemAdapter<Feed, Any, BirthdayAdapter.BirthdayViewHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val photoSize: Int
    /**
     * This is captured once, so rows bound hours later still format their dates relative to the
     * adapter's creation time.
     */
    private val now = LocalDateTime.now()

    init {
        photoSize = context.resources.getDimensionPixelSize(R.dimen.news_item_user_photo_size)
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createBirthdayViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.FRIEND_BIRTHDAY
    }

    fun createBirthdayViewHolder(parent: ViewGroup): BirthdayViewHolder {
        val view = inflater.inflate(R.layout.item_feed_birthdate, parent, false)
        val viewHolder = BirthdayViewHolder(view)

        // Each holder gets its own listener, so each row has its own throttle.
        viewHolder.itemView.setOnClickListener(BirthdayClickListener(DelayConfig.delay, viewHolder, this))

        return viewHolder
    }

    override fun onBindViewHolder(holder: BirthdayViewHolder, item: Feed) {
        val user = item.user

        // The large photo is requested at a square size of photoSize by photoSize pixels.
        holder.avatarView.loadUrlResized(user?.photo?.large, photoSize, photoSize)

        holder.userNameView.text = user?.getFullName()
        holder.dateView.text = DateFormatting.formatDate(item.feedDate, now)
    }


    class BirthdayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val userNameView: TextView = itemView.findViewById(R.id.tvUserName)
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
    }

    // Ignores further clicks until the delay has passed
    class BirthdayClickListener(val delay: Long, val viewHolder: BirthdayViewHolder, val adapter: BirthdayAdapter) : View.OnClickListener {
        /**
         * This is cleared by a click and restored by the delayed post, so there is at most one
         * callback per delay window.
         */
        var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                // The position is read at click time, so a row that has moved reports its current
                // index; a holder no longer in the adapter reports RecyclerView.NO_POSITION.
                adapter.onItemClick(viewHolder.adapterPosition)
                // The reset is posted on the clicked view and runs after delay milliseconds.
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }
}
