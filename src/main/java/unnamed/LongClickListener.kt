/*
 * Adapts a View-receiver lambda to OnLongClickListener; its Boolean result reports whether the
 * long click was consumed.
 */
package unnamed

import android.view.View

internal class LongClickListener(private val listener: View.() -> Boolean) : View.OnLongClickListener {

    override fun onLongClick(v: View) = listener(v)
}
