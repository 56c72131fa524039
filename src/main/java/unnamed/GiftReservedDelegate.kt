/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_RESERVED. The person's first name
 * and the gendered "reserved" text go into the title, and the event title goes into the
 * sub-header. When the item has no user, the row switches to incognito: the avatar is hidden, the
 * bottom image is shown and the male wording is used.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GiftReservedDelegate(context: Context, callback: (position: Int) -> Unit) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
            item is Feed && item.feedType == FeedTypes.EVENT_GIFT_RESERVED

    override fun onBindViewHolder(holder: EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        if (user == null) {
            // With no user, the title is the incognito string, a space and the male text, because
            // getActionText(null) falls through to the else branch.
            val titleSpan = StringBuilder(getLocalizedString(R.string.feed_incognito_title))
                    .append(" ").append(getActionText(null)).toString()
            holder.titleView.text = titleSpan
            holder.avatarView.visibility = View.GONE
            holder.bottomImageView.visibility = View.VISIBLE
        } else {
            // Only firstName is used here, so for a FEMALE user the title becomes that first name,
            // a space and the feed_reserved_female string.
            val titleSpan = StringBuilder(user.firstName)
                    .append(" ").append(getActionText(user.gender)).toString()
            holder.titleView.text = titleSpan
            // Both branches set both visibilities, because a recycled holder may last have shown
            // an item of the other kind.
            holder.avatarView.visibility = View.VISIBLE
            holder.bottomImageView.visibility = View.GONE
            holder.avatarView.loadUrlResized(user.photo?.middle, userPhotoSize, userPhotoSize)
        }

        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_gift))
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeaderView.text =
                NewsUtils.buildTitleSpan(context, context.getString(R.string.feed_reserved_gift_in), event?.title)
        // Clearing all four compound drawables leaves the sub-header as plain text.
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.imageView.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.pathView.visibility = View.VISIBLE
    }

    /**
     * Any gender other than FEMALE, null included, yields the male wording.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_reserved_female)
                else -> getLocalizedString(R.string.feed_reserved_male)
            }
}
