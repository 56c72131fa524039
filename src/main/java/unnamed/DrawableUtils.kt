/*
 * Loads drawables by resource id, renders them into bitmaps and combines two of them into a
 * checked/default state list. On API 23 and above, loading goes through ContextCompat. Below that,
 * it goes through VectorDrawableCompat with the context's theme.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat

inline fun getDrawable(resId: Int, context: Context): Drawable =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.getDrawable(context, resId)!!
        } else {
            VectorDrawableCompat.create(context.resources, resId, context.theme) as Drawable
        }

fun getBitmap(resId: Int, context: Context): Bitmap {
    val drawable = getDrawable(resId, context)
    // The bitmap takes the drawable's intrinsic size. createBitmap throws when either dimension is
    // zero or negative, for example the -1 reported by drawables without an intrinsic size.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun Context.createStateListDrawable(checkedResId: Int, defaultResId: Int): StateListDrawable {
    val drawable = android.graphics.drawable.StateListDrawable()
    drawable.addState(intArrayOf(android.R.attr.state_checked), getDrawable(checkedResId, this))
    // An empty state set matches every state, and StateListDrawable picks the first matching
    // entry, so this default must be added after the checked entry.
    drawable.addState(intArrayOf(), getDrawable(defaultResId, this))
    return drawable
}
