/*
 * TextWatcher whose three callbacks each forward to an optional lambda slot and do nothing while
 * the slot is null. setTextWatcher configures it and then registers it on a TextView.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

class TextWatcherBuilder : TextWatcher {
    private var beforeListener: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onChangedListener: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterListener: ((Editable?) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeListener?.invoke(s, start, count, after)
    }

    /**
     * Arguments arrive in platform order: start, replaced length, then inserted length. For
     * example, typing one character at index 4 gives 4, 0, 1.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        onChangedListener?.invoke(s, start, count, after)
    }

    /**
     * Replaces any earlier lambda, since only one is held at a time.
     */
    infix fun setOnTextChangedListener(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        this.onChangedListener = listener
    }

    override fun afterTextChanged(s: Editable?) {
        afterListener?.invoke(s)
    }
}
