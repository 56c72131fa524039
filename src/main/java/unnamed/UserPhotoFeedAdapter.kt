/*
 * Base for feed adapters whose rows use the user-photo layout, with an avatar next to the title.
 * It inflates item_feed_event_user_photo into a UserPhotoHolder and attaches a debounced click
 * listener. That listener passes the holder's position to the callback. It also sets a random
 * placeholder on the main image, and subclasses only choose their Feed items and bind the fields.
 * Avatar and image pixel sizes are read once from dimension resources.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Feed
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

abstract class UserPhotoFeedAdapter(
        val context: Context,
        val callback: (position: Int) -> Unit
) : BaseItemAdapter<Feed, Any, UserPhotoFeedAdapter.UserPhotoHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Subclasses pass this one value as both width and height when they load avatars, so avatars
     * are requested square.
     */
    protected val userPhotoSize = context.resources.getDimensionPixelSize(R.dimen.news_item_user_photo_size)
    protected val imageWidth = context.resources.getDimensionPixelSize(R.dimen.news_item_image_width)
    protected val imageHeight = context.resources.getDimensionPixelSize(R.dimen.news_item_image_height)

    override fun createViewHolder(parent: ViewGroup): UserPhotoHolder {
        return createUserPhotoHolder(parent)
    }

    fun createUserPhotoHolder(parent: ViewGroup): UserPhotoHolder {
        val view = inflater.inflate(R.layout.item_feed_event_user_photo, parent, false)
        return UserPhotoHolder(view).apply {
            itemView.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this, this@UserPhotoFeedAdapter))
            // The placeholder is picked once per holder, so every item later bound to this
            // recycled holder keeps the same placeholder.
            image.hierarchy.setPlaceholderImage(NewsUtils.randomPlaceholderRes())
        }
    }

    class UserPhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar = itemView.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        val path = itemView.findViewById<ImageView>(R.id.ivPath)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val date = itemView.findViewById<TextView>(R.id.tvDate)
        val subHeader = itemView.findViewById<TextView>(R.id.tvSubHeader)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.sdvImage)
    }

    // Ignores further clicks until the delay after an accepted click has passed.
    class DebouncedClickListener(
            private val delay: Long,
            private val holder: UserPhotoHolder,
            private val adapter: UserPhotoFeedAdapter
    ) : View.OnClickListener {

        private var ready = true
        override fun onClick(view: View) {
            if (!ready) return
            ready = false
            // The position is read at click time through adapterPosition, so it tracks moves made
            // since binding. The flag is per listener, so each row debounces on its own and
            // returns to ready after delay milliseconds.
            adapter.callback(holder.adapterPosition)
            view.postDelayed({ ready = true }, delay)
        }
    }
}
