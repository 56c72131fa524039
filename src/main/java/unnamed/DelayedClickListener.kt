/*
 * Handles the clear button: a click empties the title field through the delegate, which fires the
 * field's watcher, and a flag restored after the delay drops repeat clicks.
 */
package unnamed

import android.view.View

/** Clears the title field and ignores further clicks until [delay] has passed. */
class DelayedClickListener(private val delay: Long,
                           private val holder: CategoriesDelegate.CategoryHolder,
                           private val delegate: CategoriesDelegate,
                           private val item: CategoriesDelegate.Item): View.OnClickListener {
    private var enabled = true

    override fun onClick(view: View) {
        if (enabled) {
            enabled = false
            delegate.clearText(holder.titleField)
            // The reset is posted to the view, and each bind creates a fresh listener with its
            // flag enabled.
            view.postDelayed({ enabled = true }, delay)
        }
    }
}
