/*
 * Each text change cancels the waiting callback and posts a new one on the main thread, so only
 * the last change of a burst reaches the listener. Submitting cancels the waiting callback and
 * calls the listener at once.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.SearchView

/**
 * Passes a typed query on once typing has paused for delay ms, a submitted one at once. A non-empty
 * query shorter than minLength is not passed on.
 */
class DebouncedQueryListener(private val listener: Listener,
                             private val delay: Long,
                             private val minLength: Int = 0) : SearchView.OnQueryTextListener {

    interface Listener {
        fun onQueryChanged(query: String?, submitted: Boolean)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    override fun onQueryTextSubmit(query: String?): Boolean {
        cancelPending()
        if (isShort(query)) return true
        listener.onQueryChanged(query, true)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        cancelPending()
        if (isShort(newText)) return true
        val runnable = Runnable { listener.onQueryChanged(newText, false) }
        pending = runnable
        handler.postDelayed(runnable, delay)
        return true
    }

    /**
     * Counts trimmed characters. With minLength 3, "ab" (2) is short and dropped, while "" (0) is
     * never short, so clearing the field is still passed on.
     */
    private fun isShort(query: String?): Boolean {
        val length = query?.trim()?.length ?: 0
        return length in 1 until minLength
    }

    private fun cancelPending() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
