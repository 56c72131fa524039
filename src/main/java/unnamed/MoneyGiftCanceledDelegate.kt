/*
 * Handles MONEY_GIFT_WAS_CANCELLED notifications with the same bottom-avatar base as the
 * money-gift-added delegate. It supplies its own incognito drawable and cancellation wording and
 * relies on inherited binding.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender
import com.gifteka.R

class MoneyGiftCanceledDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationEventBottomAvatarAdapter(
        context,
        itemClickListener
    ) {

    /**
     * Loaded once and shared by every bound row; construction throws if the drawable is missing.
     */
    private val incognitoDrawable = ContextCompat.getDrawable(context, R.drawable.im_news_money_canceled)!!

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.MONEY_GIFT_WAS_CANCELLED
    }

    override fun getIncognitoDrawable(): Drawable {
        return incognitoDrawable
    }

    /**
     * A null gender, or any value other than FEMALE, gets the male wording. For example, null maps
     * to notification_money_gift_canceled_male.
     */
    override fun getGenderText(gender: Gender?): String = when(gender) {
        Gender.FEMALE -> context.getString(R.string.notification_money_gift_canceled_female)
        else -> context.getString(R.string.notification_money_gift_canceled_male)
    }
}
