/*
 * Base for feed adapters whose rows use the simple-icon layout. It inflates
 * item_feed_event_simple_icon into a SimpleIconHolder and attaches a debounced click listener.
 * That listener reports the holder's position to the callback. It also gives the image a random
 * placeholder, and subclasses only choose which Feed items they take and bind the fields. Image
 * pixel sizes are read once from dimension resources when the adapter is constructed.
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

abstract class SimpleIconFeedAdapter(
        val context: Context,
        val callback: (position: Int) -> Unit
) : BaseItemAdapter<Feed, Any, SimpleIconFeedAdapter.SimpleIconHolder>() {

    private val inflater = LayoutInflater.from(context)
    protected val imageWidth = context.resources.getDimensionPixelSize(R.dimen.news_item_image_width)
    protected val imageHeight = context.resources.getDimensionPixelSize(R.dimen.news_item_image_height)

    override fun createViewHolder(parent: ViewGroup): SimpleIconHolder {
        return createSimpleIconHolder(parent)
    }

    /**
     * The listener and the placeholder are set once, when the holder is created. A recycled holder
     * therefore keeps the same placeholder for every item it later shows.
     */
    fun createSimpleIconHolder(parent: ViewGroup): SimpleIconHolder {
        val view = inflater.inflate(R.layout.item_feed_event_simple_icon, parent, false)
        return SimpleIconHolder(view).apply {
            itemView.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this, this@SimpleIconFeedAdapter))
            image.hierarchy.setPlaceholderImage(NewsUtils.randomPlaceholderRes())
        }
    }

    class SimpleIconHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val path = itemView.findViewById<ImageView>(R.id.ivPath)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val date = itemView.findViewById<TextView>(R.id.tvDate)
        val subHeader = itemView.findViewById<TextView>(R.id.tvSubHeader)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.sdvImage)
    }

    // Ignores further clicks until the delay after an accepted click has passed.
    class DebouncedClickListener(
            private val delay: Long,
            private val holder: SimpleIconHolder,
            private val adapter: SimpleIconFeedAdapter
    ) : View.OnClickListener {

        private var ready = true

        override fun onClick(view: View) {
            if (!ready) return
            ready = false
            // The position is read at click time through adapterPosition, so it follows moves made
            // since binding. It can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the callback receives it unchanged.
            adapter.callback(holder.adapterPosition)
            // postDelayed takes milliseconds, so delay is in ms. The flag resets only when the
            // posted action runs on the view's queue.
            view.postDelayed({ ready = true }, delay)
        }
    }
}
