/*
 * Binds feed events to one shared row layout with an event icon, a title, a date, a sub-header, an
 * event image and either an avatar or a bottom image. It inflates that layout, then attaches a
 * click listener and a placeholder once per holder, and caches three pixel sizes that subclasses
 * pass when loading images. Each subclass decides which Feed items it accepts and fills the
 * holder's views on every bind.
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

abstract class FeedEventIconDelegate(
    val context: Context,
    val callback: (position: Int) -> Unit
) : BaseItemAdapter<Feed, Any, FeedEventIconDelegate.EventViewHolder>() {

    /**
     * Created once from the constructor's context and reused for every holder this delegate
     * inflates.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Dimension resources are turned into whole pixels once, at construction; subclasses pass
     * userPhotoSize for both sides of the avatar and imageWidth by imageHeight for the event
     * image.
     */
    protected val userPhotoSize: Int = context.resources.getDimensionPixelSize(R.dimen.news_item_user_photo_size)
    protected val imageWidth: Int = context.resources.getDimensionPixelSize(R.dimen.news_item_image_width)
    protected val imageHeight: Int = context.resources.getDimensionPixelSize(R.dimen.news_item_image_height)

    override fun createViewHolder(parent: ViewGroup): EventViewHolder {
        val itemView = inflater.inflate(R.layout.item_feed_event_icon_with_bottom_avatar, parent, false)
        val holder = EventViewHolder(itemView)
        // The listener is built from DelayConfig.delay, the holder and this delegate, and is
        // attached only here, so a rebind never adds another.
        holder.itemView.setOnClickListener(FeedClickDebounceListener(DelayConfig.delay, holder, this))
        // The placeholder is picked once per holder, so a recycled row keeps the same placeholder
        // for the rest of its life.
        holder.imageView.hierarchy.setPlaceholderImage(NewsUtils.randomPlaceholderRes())
        return holder
    }

    protected fun getLocalizedString(resId: Int): String {
        return context.getString(resId)
    }

    /**
     * Each view is looked up once per holder, and the non-null casts require the layout to contain
     * every one of these ids.
     */
    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView = itemView.findViewById(R.id.sdvAvatar) as SimpleDraweeView
        val bottomImageView: ImageView = itemView.findViewById(R.id.ivBottomImage) as ImageView
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon) as ImageView
        val pathView: ImageView = itemView.findViewById(R.id.ivPath) as ImageView
        val titleView: TextView = itemView.findViewById(R.id.tvTitle) as TextView
        val dateView: TextView = itemView.findViewById(R.id.tvDate) as TextView
        val subHeaderView: TextView = itemView.findViewById(R.id.tvSubHeader) as TextView
        val imageView: SimpleDraweeView = itemView.findViewById(R.id.sdvImage) as SimpleDraweeView
    }
}
