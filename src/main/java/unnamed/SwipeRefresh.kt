/*
 * Installs a lambda as the refresh callback, replacing any previous refresh listener.
 */
package unnamed

import android.support.v4.widget.SwipeRefreshLayout

infix fun SwipeRefreshLayout.setOnRefreshAction(l: () -> Unit) {
    setOnRefreshListener(RefreshListener(l))
}
