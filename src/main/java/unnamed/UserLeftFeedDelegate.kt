/*
 * Binds EVENT_USER_LEAVED feed items with the same layout as the joined row. The sub-header text
 * uses feed_left and carries the im_news_smile drawable on its right side, and the path view is
 * hidden.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.gifteka.R

class UserLeftFeedDelegate(context: Context, callback: (position: Int) -> Unit) :
    UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.EVENT_USER_LEAVED

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        val user = item.user

        holder.title.text = user?.getFullName()
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = NewsUtils.buildTitleSpan(context, context.getString(R.string.feed_left), event?.title)

        // The drawable goes in the third (right) slot at its intrinsic size; the other delegates
        // pass all nulls, so each bind sets the sub-header icon explicitly.
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, R.drawable.im_news_smile),
            null
        )

        val avatarUrl = user?.photo?.middle

        holder.avatar.loadUrlResized(avatarUrl, userPhotoSize, userPhotoSize)

        val imageUrl = event?.image?.large

        holder.image.loadUrlResized(imageUrl, imageWidth, imageHeight)

        // GONE rather than INVISIBLE, so the path takes up no space in this row.
        holder.path.visibility = View.GONE
    }
}
