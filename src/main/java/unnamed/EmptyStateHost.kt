package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * A screen that shows a text in place of its content when there is nothing to show.
 */
interface EmptyStateHost {

    fun createEmptyView(context: Context, text: String): View {
        val emptyView = TextView(context)
        emptyView.gravity = Gravity.CENTER
        emptyView.text = text
        return emptyView
    }
}
