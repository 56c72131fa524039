/*
 * Replaces the left compound drawable of a text view and passes the top, right and bottom
 * drawables back unchanged.
 */
@file:JvmName("TextViewUtils")

package unnamed

import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * Puts drawable at the start of the text, keeping the other compound drawables; null removes it.
 */
fun setLeftDrawable(textView: TextView, drawable: Drawable?) {
    val drawables = textView.compoundDrawables
    // The array is ordered left, top, right, bottom. All four drawables get their intrinsic sizes
    // as bounds.
    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3])
}
