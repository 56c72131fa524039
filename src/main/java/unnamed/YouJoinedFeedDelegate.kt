/*
 * Binds YOU_JOINED_EVENT feed items, where the title and sub-header are fixed strings for the
 * current user. The avatar comes from item.user and the picture from the event image.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class YouJoinedFeedDelegate(context: Context, callback: (position: Int) -> Unit) :
    UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.YOU_JOINED_EVENT

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        // No user name is read; the title is always the feed_you_title string.
        holder.title.text = context.getString(R.string.feed_you_title)
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        // A plain string here, not a NewsUtils span, so the event title does not appear in the
        // sub-header.
        holder.subHeader.text = context.getString(R.string.feed_joined_event)
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val user = item.user
        val avatarUrl = user?.photo?.middle

        holder.avatar.loadUrlResized(avatarUrl, userPhotoSize, userPhotoSize)

        // A null event gives a null image URL, which is passed to loadUrlResized unchanged.
        val imageUrl = event?.image?.large

        holder.image.loadUrlResized(imageUrl, imageWidth, imageHeight)

        holder.path.visibility = View.VISIBLE
    }
}
