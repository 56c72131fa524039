/*
 * Handles MONEY_GIFT_WAS_ADDED notifications on top of NotificationEventBottomAvatarAdapter. It
 * contributes an incognito drawable and a gender-dependent message, and the base class does the
 * binding.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.users.Gender
import com.gifteka.R

class MoneyGiftAddedDelegate(context: Context, itemClickListener: (Int) -> Unit) :
    NotificationEventBottomAvatarAdapter(
        context,
        itemClickListener
    ) {
    /**
     * Loaded once per delegate; the non-null assertion makes construction fail if the resource
     * cannot be resolved.
     */
    private val incognitoDrawable = ContextCompat.getDrawable(context, R.drawable.im_news_money_gift)!!

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Notification && item.type == NotificationType.MONEY_GIFT_WAS_ADDED
    }

    override fun getIncognitoDrawable(): Drawable {
        return incognitoDrawable
    }

    /**
     * Passes straight through to the base binding and adds no behaviour of its own.
     */
    override fun onBindViewHolder(holder: BottomAvatarViewHolder, item: Notification) {
        super.onBindViewHolder(holder, item)
    }

    /**
     * Only FEMALE selects the female wording. MALE, any other Gender value and null all fall
     * through to the male string.
     */
    override fun getGenderText(gender: Gender?): String = when(gender) {
        Gender.FEMALE -> context.getString(R.string.notification_money_gift_added_female)
        else -> context.getString(R.string.notification_money_gift_added_male)

    }
}
