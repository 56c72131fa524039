/*
 * Binds EVENT_USER_JOINED feed items into the user-photo row. The joining user gives the title and
 * avatar, and the sub-header joins the feed_joined string with the event title through
 * NewsUtils.buildTitleSpan; the event image fills the large picture.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class UserJoinedFeedDelegate(context: Context, callback: (position: Int) -> Unit) :
    UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.EVENT_USER_JOINED

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        val user = item.user

        // A null user leaves the title text empty, but the row is still bound.
        holder.title.text = user?.getFullName()
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = NewsUtils.buildTitleSpan(context, context.getString(R.string.feed_joined), event?.title)

        // Clears the compound drawables so the sub-header shows no icon, unlike the left-event
        // row.
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val avatarUrl = user?.photo?.middle

        holder.avatar.loadUrlResized(avatarUrl, userPhotoSize, userPhotoSize)

        val imageUrl = event?.image?.large

        holder.image.loadUrlResized(imageUrl, imageWidth, imageHeight)

        // Path stays visible here; UserLeftFeedDelegate hides it.
        holder.path.visibility = View.VISIBLE
    }
}
