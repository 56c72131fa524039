/*
 * Keeps a map from key to view for one container. addState registers views and attaches any that
 * have no parent, and switchTo makes exactly one registered view visible while hiding the rest.
 * When animated, views fade in and out over 200 ms at the same time. currentState holds the last
 * key passed to switchTo.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Shows one of several views kept in one container, by key, cross-fading between them. A view
 * that is not attached yet is added to the container, hidden.
 */
class ViewStateSwitcher(private val container: ViewGroup) {

    /**
     * Keeps insertion order. Registering a repeated key replaces the view mapped to it.
     */
    private val states = LinkedHashMap<String, View>()

    var currentState: String? = null
        private set

    fun addState(key: String, view: View) {
        if (view.parent == null) {
            view.visibility = View.GONE
            container.addView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        states[key] = view
    }

    fun switchTo(key: String, animated: Boolean = true) {
        // An unknown key throws before any state changes.
        val target = states[key] ?: throw IllegalArgumentException("Unknown state $key")
        currentState = key
        for (view in states.values) {
            if (view === target) continue
            // Stops a fade-in that is still running, so a visible view fades out from its current
            // alpha.
            view.animate().cancel()
            if (animated && view.visibility == View.VISIBLE) {
                view.animate().alpha(0f).setDuration(DURATION).withEndAction {
                    view.visibility = View.GONE
                    view.alpha = 1f
                }
            } else {
                view.visibility = View.GONE
            }
        }
        // Cancelling drops a pending fade-out end action, which would otherwise set the target to
        // GONE after it is shown. Example: switching from A to B and straight back to A finds A
        // still VISIBLE at partial alpha, so the else branch makes it opaque at once.
        target.animate().cancel()
        if (animated && target.visibility != View.VISIBLE) {
            target.alpha = 0f
            target.visibility = View.VISIBLE
            target.animate().alpha(1f).setDuration(DURATION)
        } else {
            target.alpha = 1f
            target.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val DURATION = 200L
    }
}
