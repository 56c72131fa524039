/*
 * Debounces taps on a contact-accepted notification row: the first tap reports the holder's
 * adapter position to the delegate's clickCallback, then a posted runnable re-enables clicks after
 * delay milliseconds.
 */
package unnamed

import android.view.View

class ContactAcceptedClickListener(
        private val delay: Long,
        private val holder: ContactAcceptedDelegate.ContactAcceptedHolder,
        private val delegate: ContactAcceptedDelegate)
    : View.OnClickListener {

    // Further clicks are ignored until the delay has passed
    private var clickAllowed = true


    override fun onClick(view: View) {
        if (clickAllowed) {
            clickAllowed = false
            delegate.clickCallback.invoke(holder.adapterPosition)
            view.postDelayed({ clickAllowed = true }, delay)
        }
    }

}
