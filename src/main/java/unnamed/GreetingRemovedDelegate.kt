/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_GREETING_REMOVED, using the
 * greeting-removed icon. The name, date and gendered sub-header are filled in just as for an added
 * greeting. The event image, however, is loaded straight from its URL rather than through the
 * resized load the other delegates use.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GreetingRemovedDelegate(context: Context, callback: (position: Int) -> Unit) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
            item is Feed && item.feedType == FeedTypes.EVENT_GIFT_GREETING_REMOVED

    override fun onBindViewHolder(holder: FeedEventIconDelegate.EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_greeting_removed))
        // With no user the title receives null, so it is shown empty.
        holder.titleView.text = user?.getFullName()
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeaderView.text =
                NewsUtils.buildTitleSpan(context, getActionText(user?.gender), event?.title)
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.avatarView.loadUrlResized(user?.photo?.middle, userPhotoSize, userPhotoSize)
        // This loads the large image URL as it is, without the imageWidth by imageHeight sizing
        // the sibling delegates pass to loadUrlResized.
        holder.imageView.setImageURI(event?.image?.large)
        holder.imageView.alpha = 1.0f
        holder.pathView.visibility = View.VISIBLE
    }

    /**
     * Only FEMALE picks the female "greeting removed" string; null and any other gender pick the
     * male one.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_greeting_removed_female)
                else -> getLocalizedString(R.string.feed_greeting_removed_male)
            }
}
