/*
 * Renders EVENT_CANCELLED feed entries in the simple-icon layout. Each row shows a fixed cancelled
 * icon and title, the formatted feed date, a span built from the event title alone, and a faded
 * event image. Holder creation and click handling come from SimpleIconFeedAdapter.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class EventCancelledAdapter(
        context: Context,
        callback: (position: Int) -> Unit
) : SimpleIconFeedAdapter(context, callback) {

    companion object {}

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT_CANCELLED
    }

    override fun onBindViewHolder(holder: SimpleIconHolder, item: Feed) {
        val event = item.event
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_event_canceled))
        holder.title.text = context.getString(R.string.feed_event_cancelled)
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = NewsUtils.buildTitleSpan(context, secondPart = event?.title)
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.image.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        // The image is dimmed to 30% opacity and the path indicator is hidden to mark the event as
        // cancelled.
        holder.image.alpha = .3f
        holder.path.visibility = View.GONE
    }
}
