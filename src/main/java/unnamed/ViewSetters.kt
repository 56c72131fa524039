/*
 * Infix setters and a property alias for colors, enabled state and images. Each forwards its
 * argument unchanged to the matching platform setter.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

infix fun View.setBackgroundColorRes(colorRes: Int) {
    setBackgroundColor(colorRes)
}

var TextView.enabledState: Boolean
    get() = isEnabled
    set(v) {
        isEnabled = v
    }

infix fun TextView.setTextColorRes(colorRes: Int) {
    setTextColor(colorRes)
}

infix fun ImageView.setImageResourceId(resId: Int) {
    setImageResource(resId)
}
