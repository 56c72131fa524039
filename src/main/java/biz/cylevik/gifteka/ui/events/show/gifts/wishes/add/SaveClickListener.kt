/*
 * Validates the title and price, then sends the gift to one of three presenter calls: editGift in
 * edit mode, addGift when a wish was passed, or uploadImage for a new gift with a photo file. It
 * reads and writes AddGiftActivity's internal fields directly and reports a save action to
 * analytics. Clicks are ignored until the delay passes, so one tap cannot submit twice.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.wishes.add

import android.text.TextUtils
import android.view.View
import com.gifteka.R

class SaveClickListener(private val delay: Long,
                        private val activity: AddGiftActivity) : View.OnClickListener {
    private var clickEnabled = true

    override fun onClick(v: View) {
        if (!clickEnabled) return
        clickEnabled = false
        // A validation error skips the save, the click is re-enabled below either way
        run save@{
            val textLength = activity.titleEdit.text.length
            when {
                // An empty title shows an error on the title layout and skips the save.
                textLength == 0 -> {
                    activity.titleLayout.isErrorEnabled = true
                    activity.titleLayout.error = activity.getString(R.string.gift_add_no_title_error)
                    return@save
                }
                else -> activity.titleLayout.isErrorEnabled = false
            }
            val title = activity.titleEdit.text.toString()
            var price: String? = activity.priceEdit.text.toString()

            // An empty price becomes null; a value such as "12.5" parses and is sent as the
            // original text, while "." throws and shows the price error.
            price = if (TextUtils.isEmpty(price)) {
                null
            } else {
                try {
                    java.lang.Double.parseDouble(price)
                    activity.priceLayout.isErrorEnabled = false
                    price
                } catch (e: NumberFormatException) {
                    activity.priceLayout.isErrorEnabled = true
                    activity.priceLayout.error = activity.getString(R.string.event_gifts_give_money_incorrect_value)
                    return@save
                }

            }

            val description = activity.descriptionEdit.text.toString()
            val link = activity.linkEdit.text.toString()
            if (activity.editMode) {
                // Edit intents always carry a gift, so the id is expected to be present here.
                val giftId = activity.gift?.id ?: throw NullPointerException()
                activity.presenter.editGift(activity, activity.eventId, giftId, title, description,
                        activity.gift?.image, activity.photoFile, price, link)
                activity.trackEvent(activity.getString(R.string.analytics_action_edit_gift_save))
            } else {
                // Wish path: the wish's existing image is reused and photoFile is not sent.
                if (activity.intent.hasExtra("EXTRA_IN_GIFT")) {
                    activity.presenter.addGift(activity.eventId, title, description, activity.gift?.image, price, link)
                } else {
                    activity.presenter.uploadImage(activity, activity.eventId, title, description,
                            activity.photoFile, price, link)
                }
                activity.trackEvent(activity.getString(R.string.analytics_action_create_gift_save))
            }
        }
        // Runs after a validation failure too, so the user can correct the field and tap again.
        v.postDelayed({ clickEnabled = true }, delay)
    }
}
