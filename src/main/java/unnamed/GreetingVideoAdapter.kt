/*
 * Variant of the greeting adapter for greetings whose content type is VIDEO. It inflates a layout
 * with a preview image and a duration label. Both holder factories build a VideoViewHolder, and
 * onBindViewHolder casts to it. Each preview gets one VideoClickListener, created with
 * DelayConfig.delay, the holder and this adapter. Binding runs the parent's binding, then sets a
 * play icon beside the duration, loads the preview and writes the formatted length.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.content.formattedLength
import biz.cylevik.gifteka.models.event.Event
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class GreetingVideoAdapter constructor(
        context: Context,
        event: Event,
        val listener: OnVideoClickListener) : GreetingAdapter(context, event) {
    private val photoWidthLazy = lazy { getPhotoWidth(context) }
    private val photoHeightLazy = lazy { context.resources.getDimensionPixelSize(R.dimen.event_show_greeting_item_media_file_height) }
    private val inflater = LayoutInflater.from(context)

    private val photoWidth: Int
        get() = photoWidthLazy.value
    private val photoHeight: Int
        get() = photoHeightLazy.value

    override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder = createVideoHolder(group)

    override fun createGreetingHolder(parent: ViewGroup): GreetingViewHolder {
        return createVideoHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        return item is Greeting &&
                item.contentType == ContentType.VIDEO
    }

    fun createVideoHolder(parent: ViewGroup): VideoViewHolder {
        val view = inflater.inflate(R.layout.item_greeting_video_content, parent, false)
        val holder = VideoViewHolder(view)
        // Created once per holder, not per bind, so rebinding a recycled holder keeps the same
        // listener.
        holder.previewView.setOnClickListener(VideoClickListener(DelayConfig.delay, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: GreetingViewHolder, item: Greeting) {
        super.onBindViewHolder(holder, item)
        val videoHolder = holder as VideoViewHolder
        // The icon goes in the start slot with its intrinsic bounds; the nulls clear the other
        // three slots.
        videoHolder.durationView.setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.drawable.ic_congratulations_play, context), null, null, null)
        // Set on every bind, so a recycled holder always shows the label.
        videoHolder.durationView.visibility = View.VISIBLE
        // isForViewType checks only the content type, so a VIDEO greeting whose file is null
        // throws here.
        videoHolder.previewView.loadUrlResized(item.file!!.preview.original, photoWidth, photoHeight)
        videoHolder.durationView.text = item.file!!.formattedLength()
    }

    /**
     * Adds the duration label and preview to the shared greeting views.
     */
    class VideoViewHolder(view: View) : GreetingViewHolder(view) {
        val durationView: TextView = itemView.findViewById(R.id.tvVideoDuration)
        val previewView: SimpleDraweeView = itemView.findViewById(R.id.sdvVideoPreview)
        private val imageContainer: ViewGroup = itemView.findViewById(R.id.vgImage)
    }

    /**
     * Receives the adapter position of the clicked video.
     */
    interface OnVideoClickListener {
        fun onVideoClicked(position: Int)
    }
}
