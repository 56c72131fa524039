package unnamed

import android.content.Context

/**
 * Height in pixels of the screen's display area.
 */
fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
