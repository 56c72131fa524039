/*
 * Renders EVENT_CREATED feed entries as user-photo rows with the event title, the feed date, the
 * owner's avatar and the event image. The subheader sentence depends on how the signed-in user
 * relates to the event. buildDescription chooses the sentence by comparing the current user id
 * with the owner and recipient ids. The three helpers below it then pick the female or male
 * wording from the owner's gender.
 */
package unnamed

import android.content.Context
import android.view.View
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.Gender
import com.gifteka.R

class EventCreatedAdapter(
        context: Context,
        callback: (position: Int) -> Unit
) : UserPhotoFeedAdapter(context, callback) {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.EVENT_CREATED
    }

    override fun onBindViewHolder(holder: UserPhotoHolder, item: Feed) {
        val event = item.event
        holder.title.text = event?.title
        holder.date.text = NewsUtils.formatDate(item.feedDate)
        holder.subHeader.text = buildDescription(event)
        holder.subHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.avatar.loadUrlResized(event?.owner?.photo?.middle, userPhotoSize, userPhotoSize)
        holder.image.loadUrlResized(event?.image?.large, imageWidth, imageHeight)
        holder.path.visibility = View.VISIBLE
    }

    /**
     * Branch order decides overlaps, so the owner check wins. For example, with current user 7:
     * owner 7 and recipient 7 gives "you created" with the yourself name; owner 3 and recipient 7
     * gives the for-you text; owner 3 and recipient 3 gives the for-yourself text; owner 3 and
     * recipient 5 gives the for-user text with both names. With no signed-in user and a missing
     * event or owner, null equals null and the first branch is taken.
     */
    private fun buildDescription(event: Event?): String {
        val currentUserId = AuthManager.getCurrentUser()?.id
        val owner = event?.owner
        val recipient = event?.recipient
        return when {
            currentUserId == owner?.id -> {
                val name = if (currentUserId == recipient?.id) {
                    context.getString(R.string.feed_yourself)
                } else {
                    recipient?.getFullName()
                }
                context.getString(R.string.feed_you_created_event, name)
            }
            currentUserId == recipient?.id -> context.getString(forYouTextRes(owner?.gender), owner?.getFullName())
            recipient?.id == owner?.id -> context.getString(forYourselfTextRes(owner?.gender), owner?.getFullName())
            else -> context.getString(forUserTextRes(owner?.gender), owner?.getFullName(), recipient?.getFullName())
        }
    }

    /**
     * Any value other than FEMALE, including null, selects the male wording. The two helpers below
     * follow the same rule.
     */
    private fun forYouTextRes(gender: Gender?): Int {
        return when (gender) {
            Gender.FEMALE -> R.string.feed_user_created_event_for_you_female
            else -> R.string.feed_user_created_event_for_you_male
        }
    }

    private fun forYourselfTextRes(gender: Gender?): Int {
        return when (gender) {
            Gender.FEMALE -> R.string.feed_user_created_event_for_yourself_female
            else -> R.string.feed_user_created_event_for_yourself_male
        }
    }

    private fun forUserTextRes(gender: Gender?): Int {
        return when (gender) {
            Gender.FEMALE -> R.string.feed_user_created_event_for_user_female
            else -> R.string.feed_user_created_event_for_user_male
        }
    }
}
