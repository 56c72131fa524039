/*
 * Renders plain EVENT feed entries as user-photo rows with the event title, the feed date, the
 * recipient's avatar and the event image. The subheader says whether the event is still coming up
 * or has passed.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class EventUpcomingAdapter(
        context: Context,
        callback: (position: Int) -> Unit
) : UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT
    }

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        holder.title.text = event?.title
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        // The current local time is compared with the parsed feed date at bind time. A row rebound
        // later can therefore switch from coming up to passed, and an exactly equal time counts as
        // passed.
        holder.subHeader.text = if (LocalDateTime.now().isBefore(DateFormatting.parseToZone(item.feedDate))) {
            context.getString(R.string.feed_event_is_coming_up)
        } else {
            context.getString(R.string.feed_event_has_passed)
        }
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.avatar.loadUrlResized(event?.recipient?.photo?.middle, userPhotoSize, userPhotoSize)
        holder.image.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.path.visibility = View.VISIBLE
    }
}
