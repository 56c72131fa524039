/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_UNRESERVED. The title carries only
 * who acted, and the gendered "unreserved" text goes with the event title into the sub-header.
 * When the user is missing, the row shows the incognito title with the male wording, hides the
 * avatar and shows the bottom image instead.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GiftUnreservedDelegate(context: Context, callback: (position: Int) -> Unit) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.EVENT_GIFT_UNRESERVED

    override fun onBindViewHolder(holder: EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        if (user == null) {
            // Gender.MALE is passed outright, which gives the same text as passing null would.
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(Gender.MALE), event?.title)
            // Here the incognito title stands alone, because the action text already sits in the
            // sub-header.
            holder.titleView.text = getLocalizedString(R.string.feed_incognito_title)
            holder.avatarView.visibility = View.GONE
            holder.bottomImageView.visibility = View.VISIBLE
        } else {
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(user.gender), event?.title)
            // Unlike the reserved row, the title here uses the full name rather than the first
            // name only.
            holder.titleView.text = user.getFullName()
            holder.avatarView.visibility = View.VISIBLE
            holder.bottomImageView.visibility = View.GONE
            holder.avatarView.loadUrlResized(user.photo?.middle, userPhotoSize, userPhotoSize)
        }

        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_gift))
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.imageView.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        // Resetting alpha to fully opaque on every bind keeps the image visible whatever alpha the
        // view held before.
        holder.imageView.alpha = 1.0f
        holder.pathView.visibility = View.VISIBLE
    }

    /**
     * FEMALE selects the female string, and every other value, null included, selects the male
     * one.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_unreserved_gift_female)
                else -> getLocalizedString(R.string.feed_unreserved_gift_male)
            }
}
