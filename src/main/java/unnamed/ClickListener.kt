/*
 * Adapts a View-receiver lambda to OnClickListener, with the clicked view as receiver.
 */
package unnamed

import android.view.View

internal class ClickListener(private val listener: View.() -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        listener(v)
    }
}
