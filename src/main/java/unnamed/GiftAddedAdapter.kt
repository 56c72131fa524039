/*
 * Renders EVENT_GIFT_ADDED feed entries in the simple-icon layout. Each row has a gift icon, a
 * fixed title, the feed date, a span joining an "added to" label with the event title, and the
 * event's large image.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class GiftAddedAdapter(
        context: Context,
        callback: (position: Int) -> Unit
) : SimpleIconFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT_GIFT_ADDED
    }

    override fun onBindViewHolder(holder: SimpleIconHolder, item: Feed) {
        val event = item.event
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_gift))
        holder.title.text = context.getString(R.string.feed_new_gift)
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = NewsUtils.buildTitleSpan(context, context.getString(R.string.feed_added_to), event?.title)
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.image.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        // The image is set to full opacity and the path indicator is shown. The cancelled-event
        // row, by contrast, fades its image and hides the indicator.
        holder.image.alpha = 1f
        holder.path.visibility = View.VISIBLE
    }
}
