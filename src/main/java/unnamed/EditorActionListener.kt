/*
 * Submits the title field's text when the keyboard reports Enter or Done, then clears the field,
 * so the watcher empties the item's title and hides the clear button.
 */
package unnamed

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class EditorActionListener(private val holder: CategoriesDelegate.CategoryHolder,
                                    private val delegate: CategoriesDelegate,
                                    private val item: CategoriesDelegate.Item) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
        if (i == KeyEvent.KEYCODE_ENTER || i == EditorInfo.IME_ACTION_DONE) {
            // Empty text is never submitted; falling through returns false, leaving the action to
            // default handling.
            if (holder.titleField.text.isNotEmpty()) {
                delegate.callback.onSubmit(holder.titleField.text.toString())
                delegate.clearText(holder.titleField)
                return true
            }
        }
        return false
    }
}
