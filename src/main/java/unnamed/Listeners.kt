/*
 * Extensions that wrap lambdas in the listener adapter classes and install them on views. Each
 * setter replaces any earlier listener of its kind. setTextWatcher instead adds its watcher
 * alongside any existing ones and returns it.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

fun TextView.setTextWatcher(init: (TextWatcherBuilder).() -> Unit): TextWatcherBuilder {
    val textWatcher = TextWatcherBuilder()
    textWatcher.init()
    addTextChangedListener(textWatcher)
    return textWatcher
}

infix fun View.setOnClickAction(l: View.() -> Unit) {
    setOnClickListener(ClickListener(l))
}

infix fun View.setOnLongClickAction(l: View.() -> Boolean) {
    setOnLongClickListener(LongClickListener(l))
}

infix fun CompoundButton.setOnCheckedChangeAction(l: CompoundButton.(isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener(CheckedChangeListener(l))
}
