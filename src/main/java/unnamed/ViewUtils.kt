/*
 * Wraps TransitionManager.beginDelayedTransition for a view group.
 */
package unnamed

import android.transition.TransitionManager
import android.view.ViewGroup

object ViewUtils {

    /**
     * Animates the layout changes made to the group's children right after this call.
     */
    fun animateChanges(group: ViewGroup) {
        // Call this before changing the children in the same frame. The default transition fades
        // and moves the changed children.
        TransitionManager.beginDelayedTransition(group)
    }
}
