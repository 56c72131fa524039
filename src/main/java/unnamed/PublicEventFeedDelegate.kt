/*
 * Binds PUBLIC_EVENT feed items into the shared user-photo row of UserPhotoFeedAdapter. The event
 * supplies the title, description and image, and the event's recipient supplies the avatar.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes

class PublicEventFeedDelegate(context: Context, callback: (position: Int) -> Unit) :
    UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.PUBLIC_EVENT

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        // Unlike the other user-photo delegates, the avatar here comes from the event's recipient,
        // not from item.user; a null event leaves the user, the title and both URLs null.
        val user = event?.recipient
        holder.title.text = event?.title
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = NewsUtils.buildTitleSpan(context, event?.description)

        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val avatarUrl = user?.photo?.middle

        holder.avatar.loadUrlResized(avatarUrl, userPhotoSize, userPhotoSize)

        val imageUrl = event?.image?.large

        holder.image.loadUrlResized(imageUrl, imageWidth, imageHeight)

        // The path view is shown for this row type.
        holder.path.visibility = View.VISIBLE
    }
}
