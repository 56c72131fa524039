/*
 * Property aliases for a view's background and an ImageView's drawable, plus equal pixel padding
 * on all four sides.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

val View.backgroundDrawable: Drawable?
    get() = background

fun View.setPaddingAll(padding: Int) = setPadding(padding, padding, padding, padding)

var ImageView.imageDrawable: Drawable?
    get() = drawable
    set(v) {
        setImageDrawable(v)
    }
