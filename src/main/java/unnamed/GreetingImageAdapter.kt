/*
 * Variant of the greeting adapter for greetings whose content type is IMAGE. It inflates a layout
 * with an extra photo view and reports taps on that photo to the listener as an adapter position.
 * createViewHolder and the overridden createGreetingHolder both build an ImageViewHolder, and
 * onBindViewHolder's cast depends on that. Binding runs the parent's binding first, then loads the
 * original photo at a fixed size.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.event.Event
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class GreetingImageAdapter constructor(
        context: Context,
        event: Event,
        val listener: OnImageClickListener) : GreetingAdapter(context, event) {
    /**
     * Both photo dimensions are resolved on first bind and cached for this adapter's lifetime.
     */
    private val photoWidthLazy = lazy { getPhotoWidth(context) }
    private val photoHeightLazy = lazy { context.resources.getDimensionPixelSize(R.dimen.event_show_greeting_item_media_file_height) }
    /**
     * The parent's inflater is private, so this class keeps its own.
     */
    private val inflater = LayoutInflater.from(context)

    private val photoWidth: Int
        get() = photoWidthLazy.value
    private val photoHeight: Int
        get() = photoHeightLazy.value

    override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder = createImageHolder(group)

    /**
     * Overridden so code calling the parent's factory still gets an ImageViewHolder.
     */
    override fun createGreetingHolder(parent: ViewGroup): GreetingViewHolder = createImageHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        return item is Greeting &&
                item.contentType == ContentType.IMAGE
    }

    fun createImageHolder(parent: ViewGroup): ImageViewHolder {
        val view = inflater.inflate(R.layout.item_greeting_image_content, parent, false)
        val holder = ImageViewHolder(view)
        // Set once per holder; adapterPosition is read at tap time, so the current row is
        // reported. It can be RecyclerView.NO_POSITION while layout is changing.
        holder.photoView.setOnClickAction {
            listener.onImageClicked(holder.adapterPosition)
        }
        return holder
    }

    /**
     * Super fills the avatar, name, date, text and menu.
     */
    override fun onBindViewHolder(holder: GreetingViewHolder, item: Greeting) {
        super.onBindViewHolder(holder, item)
        (holder as ImageViewHolder).photoView.loadUrlResized(item.photo?.original, photoWidth, photoHeight)
    }

    class ImageViewHolder(view: View) : GreetingViewHolder(view) {
        val photoView: SimpleDraweeView = itemView.findViewById(R.id.sdvPhoto)
    }

    /**
     * Receives the adapter position of the tapped photo.
     */
    interface OnImageClickListener {
        fun onImageClicked(position: Int)
    }
}
