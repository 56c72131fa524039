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

    override fun accepts(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT
    }

    override fun bindItem(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        holder.title.text = event?.title
        holder.date.text = FeedFormatter.formatDate(item.feedDate)
        // isBefore is strict, so an event dated exactly now already reads as passed. The check
        // runs only at bind time, so the text does not change while the row stays on screen.
        holder.subHeader.text = if (LocalDateTime.now().isBefore(DateParser.parseToZone(item.feedDate))) {
            context.getString(R.string.feed_event_is_coming_up)
        } else {
            context.getString(R.string.feed_event_has_passed)
        }
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        loadUrlResized(holder.avatar, event?.recipient?.photo?.middle, userPhotoSize, userPhotoSize)
        loadUrlResized(holder.image, event?.image?.large, imageWidth, imageHeight)
        holder.path.visibility = View.VISIBLE
    }
}
