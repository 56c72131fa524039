/*
 * Fills the shared event row for Feed items of type EVENT_GIFT_GREETING_ADDED, using the greeting
 * icon. Unlike the gift and money delegates, it has no separate branch for a missing user. Every
 * user field is read through safe calls, and the avatar and bottom-image visibilities are left as
 * they are.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.users.Gender

import com.gifteka.R

class GreetingAddedDelegate(context: Context, callback: (position: Int) -> Unit) : FeedEventIconDelegate(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int) =
            item is Feed && item.feedType == FeedTypes.EVENT_GIFT_GREETING_ADDED

    override fun onBindViewHolder(holder: FeedEventIconDelegate.EventViewHolder, item: Feed) {
        val event = item.event
        val user = item.user
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_greeting))
        // With no user this passes null, which a TextView shows as empty text.
        holder.titleView.text = user?.getFullName()
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)
        // A null user gives a null gender, so the male "greeting added" wording is used.
        holder.subHeaderView.text =
                NewsUtils.buildTitleSpan(context, getActionText(user?.gender), event?.title)
        holder.subHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.avatarView.loadUrlResized(user?.photo?.middle, userPhotoSize, userPhotoSize)
        holder.imageView.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        // Alpha is set back to opaque on every bind, so the image never keeps an alpha from an
        // earlier item.
        holder.imageView.alpha = 1.0f
        holder.pathView.visibility = View.VISIBLE
    }

    /**
     * Only FEMALE maps to the female string; null and any other gender map to the male one.
     */
    private fun getActionText(gender: Gender?): String =
            when (gender) {
                Gender.FEMALE -> getLocalizedString(R.string.feed_greeting_added_female)
                else -> getLocalizedString(R.string.feed_greeting_added_male)
            }
}
