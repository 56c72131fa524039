/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_MONEY_CHIPPED_IN, using the
 * money-gift icon. The title names who chipped in, and the sub-header joins the gendered action
 * text with the event title. A missing user gives the incognito title, the male wording and the
 * bottom image in place of the avatar.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class MoneyChippedInDelegate(
    context: Context,
    callback: (position: Int) -> Unit
) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.EVENT_GIFT_MONEY_CHIPPED_IN

    override fun onBindViewHolder(holder: FeedEventIconDelegate.EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        if (user == null) {
            // With no user, Gender.MALE is passed explicitly, giving the same male text as a null
            // gender.
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(Gender.MALE), event?.title)
            holder.titleView.text = getLocalizedString(R.string.feed_incognito_title)
            // Both branches set the avatar and the bottom image, so a recycled holder never shows
            // both or neither.
            holder.avatarView.visibility = View.GONE
            holder.bottomImageView.visibility = View.VISIBLE
        } else {
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(user.gender), event?.title)
            holder.titleView.text = user.getFullName()
            holder.avatarView.visibility = View.VISIBLE
            holder.bottomImageView.visibility = View.GONE
            // Only the middle photo size is requested, scaled to the square userPhotoSize.
            holder.avatarView.loadUrlResized(user.photo?.middle, userPhotoSize, userPhotoSize)
        }

        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_money_gift))
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.imageView.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.imageView.alpha = 1.0f
        // The path view stays visible for this event, unlike the chipped-out row, which hides it.
        holder.pathView.visibility = View.VISIBLE
    }

    /**
     * FEMALE selects the female string; null and every other gender select the male one.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_money_chipped_in_female)
                else -> getLocalizedString(R.string.feed_money_chipped_in_male)
            }
}
