/*
 * Reads colorPrimaryDark from the activity's theme, following references, and leaves the status
 * bar as it is when the attribute does not resolve.
 */
package unnamed

import android.app.Activity
import android.util.TypedValue
import com.gifteka.R

object Dimens {

    /** Gives the status bar the theme's dark primary colour, as each wishes page is shown. */
    fun updateStatusBar(activity: Activity) {
        val value = TypedValue()
        if (activity.theme.resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
            activity.window.statusBarColor = value.data
        }
    }
}
