/*
 * Converts dp to pixels with the system display metrics, truncating any fraction.
 */
package unnamed

import android.content.res.Resources
import android.util.TypedValue

inline fun Float.dpToPx(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).toInt()
