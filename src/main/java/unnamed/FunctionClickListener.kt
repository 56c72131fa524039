/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view.
 */
package unnamed

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
