/*
 * createEmptyView makes a centred TextView with the given text. bindEmptyState hands that view to
 * the host's setEmptyView and registers it under the name "empty" in the host's
 * viewCrossFadeAnimator, so it can be shown like the other states.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.TextView

/**
 * A screen that shows a text in place of its content when there is nothing to show.
 */
interface EmptyStateHost {

    /**
     * Receives the text view that bindEmptyState made for the "empty" state.
     */
    fun setEmptyView(view: TextView) {
    }
}

fun createEmptyView(context: Context, text: String): TextView {
    val emptyView = TextView(context)
    emptyView.gravity = Gravity.CENTER
    emptyView.text = text
    return emptyView
}

/**
 * Adds an "empty" state showing [text] beside the states that bindLoadAndError made.
 */
fun <T> bindEmptyState(host: T, context: Context, text: String) where T : EmptyStateHost, T : LoadStateHost {
    val emptyView = createEmptyView(context, text)
    host.setEmptyView(emptyView)
    host.viewCrossFadeAnimator.addState("empty", emptyView)
}
