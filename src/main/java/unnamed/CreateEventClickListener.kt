package unnamed

import android.view.View
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity

/**
 * Opens the event type selection and ignores further clicks until [delay] has passed.
 */
class CreateEventClickListener(private val delay: Long, private val anchorView: View, private val fragment: DraftEventsFragment)
    : View.OnClickListener {
    private var clickable = true

    /**
     * Repeated taps within delay ms start only one activity. The intent is built from anchorView's
     * context.
     */
    override fun onClick(view: View) {
        if (clickable) {
            clickable = false
            fragment.startActivity(SelectEventTypeActivity.createIntent(anchorView.context))
            view.postDelayed({ clickable = true }, delay)
        }
    }
}
