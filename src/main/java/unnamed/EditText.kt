/*
 * Sets editable text and puts the cursor at its end; null text skips the cursor move.
 */
package unnamed

import android.widget.EditText
import android.widget.TextView

inline infix fun EditText.setTextAndMoveCursor(text: CharSequence?) {
    setText(text, TextView.BufferType.EDITABLE)
    text?.let { setSelection(it.length) }
}
