/*
 * Gives every item at or after firstPosition the spacing rectangle, multiplied by scale, as its
 * offsets. Earlier items get zero offsets.
 */
package unnamed

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Adds [spacing], scaled by [scale], around every item from position [firstPosition] on.
 */
class SpacingItemDecoration(private val firstPosition: Int, private val scale: Float, private val spacing: Rect)
    : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION, the value for a view without an adapter position, also gets no offsets.
        if (position == RecyclerView.NO_POSITION || position < firstPosition) {
            outRect.set(0, 0, 0, 0)
        } else {
            // Each side is truncated toward zero: a spacing of 5 at scale 1.5 gives 7.5, which is
            // set as 7.
            outRect.set((spacing.left * scale).toInt(), (spacing.top * scale).toInt(),
                    (spacing.right * scale).toInt(), (spacing.bottom * scale).toInt())
        }
    }
}
