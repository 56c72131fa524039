package unnamed

import android.content.Context

/**
 * Width in pixels of a photo shown across the whole screen.
 */
fun getPhotoWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
