/*
 * Adapts a no-argument lambda to OnRefreshListener, running it on every refresh gesture.
 */
package unnamed

import android.support.v4.widget.SwipeRefreshLayout

internal class RefreshListener(private val action: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        action.invoke()
    }
}
