/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_CHIPPED_OUT, using the
 * money-cancelled icon. The title names who withdrew, and the sub-header joins the gendered action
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

class MoneyChippedOutDelegate(
    context: Context,
    callback: (position: Int) -> Unit
) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
        item is Feed && item.feedType == FeedTypes.EVENT_GIFT_CHIPPED_OUT

    override fun onBindViewHolder(holder: FeedEventIconDelegate.EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        if (user == null) {
            // With no user, the male wording is used by passing Gender.MALE directly.
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(Gender.MALE), event?.title)
            holder.titleView.text = getLocalizedString(R.string.feed_incognito_title)
            holder.avatarView.visibility = View.GONE
            holder.bottomImageView.visibility = View.VISIBLE
        } else {
            holder.subHeaderView.text =
                    NewsUtils.buildTitleSpan(context, getActionText(user.gender), event?.title)
            holder.titleView.text = user.getFullName()
            // Each branch sets both the avatar and the bottom-image visibility, so a recycled
            // holder shows exactly one of them.
            holder.avatarView.visibility = View.VISIBLE
            holder.bottomImageView.visibility = View.GONE
            holder.avatarView.loadUrlResized(user.photo?.middle, userPhotoSize, userPhotoSize)
        }

        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_money_canceled))
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.imageView.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.imageView.alpha = 1.0f
        // This is the only delegate here that hides the path view; the others all set it to
        // VISIBLE.
        holder.pathView.visibility = View.GONE
    }

    /**
     * FEMALE selects the female "chipped out" string; null and every other value select the male
     * one.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_money_chipped_out_female)
                else -> getLocalizedString(R.string.feed_money_chipped_out_male)
            }
}
