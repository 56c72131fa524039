/*
 * Renders feed entries of type EVENT_ACCEPTED as user-photo rows. The shared base inflates the
 * holder and wires clicks. This class only claims matching items and fills in the event title, the
 * formatted feed date, a fixed "published" label, the recipient's avatar and the event's large
 * image, with the path indicator shown.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class EventAcceptedAdapter(
        context: Context,
        callback: (position: Int) -> Unit
) : UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT_ACCEPTED
    }

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        val recipient = event?.recipient
        holder.title.text = event?.title
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = context.getString(R.string.feed_published)
        // Clears any compound drawable on the subheader, so a recycled holder shows no leftover
        // icon.
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.avatar.loadUrlResized(recipient?.photo?.middle, userPhotoSize, userPhotoSize)
        holder.image.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.path.visibility = View.VISIBLE
    }
}
