/*
 * Renders a view and its children into a fresh ARGB_8888 bitmap of the view's current width and
 * height.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws the view as it is laid out now into a new bitmap of the view's size.
 */
fun View.getBitmap(): Bitmap {
    // The view must already be laid out, because createBitmap rejects a width or height of zero.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
