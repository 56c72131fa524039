/*
 * Debounces taps on an account-credited notification row: the first tap reports the holder's
 * adapter position to the delegate's itemClickListener, then a posted runnable re-enables clicks
 * after delay milliseconds.
 */
package unnamed

import android.view.View

class AccountCreditedClickListener(
        private val delay: Long,
        private val holder: AccountCreditedDelegate.AccountCreditedHolder,
        private val delegate: AccountCreditedDelegate)
    : View.OnClickListener {

    // Further clicks are ignored until the delay has passed
    private var clickAllowed = true


    override fun onClick(view: View) {
        if (clickAllowed) {
            clickAllowed = false
            delegate.itemClickListener.invoke(holder.adapterPosition)
            view.postDelayed({ clickAllowed = true }, delay)
        }
    }

}
