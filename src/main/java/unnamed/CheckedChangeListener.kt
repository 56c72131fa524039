/*
 * Adapts a lambda with a CompoundButton receiver to OnCheckedChangeListener, passing the changed
 * button as receiver along with its new checked state.
 */
package unnamed

import android.widget.CompoundButton

internal class CheckedChangeListener(private val listener: CompoundButton.(isChecked: Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        listener(buttonView, isChecked)
    }
}
