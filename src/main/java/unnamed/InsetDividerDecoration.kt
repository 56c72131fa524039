/*
 * An item decoration that leaves thickness px below each row except the last and fills that gap
 * with a rectangle in the given color.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a [thickness] px line of [color] under every item but the last, inset from the sides by
 * [insets] left and right.
 */
class InsetDividerDecoration(color: Int, private val thickness: Int, private val insets: Rect)
    : RecyclerView.ItemDecoration() {

    /**
     * One Paint is built at construction and reused on every draw.
     */
    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter or no items, last is -1, so no position gets an offset.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Example: with 5 items, last is 4, so rows 0 to 3 get a bottom offset of thickness and
        // row 4 gets 0.
        outRect.set(0, 0, 0, if (position != RecyclerView.NO_POSITION && position < last) thickness else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + insets.left
        // The right edge is the list's width minus its right padding and the right inset.
        val right = parent.width - parent.paddingRight - insets.right
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Rows with no position, such as ones being removed, get no line, and neither does the
            // last row.
            if (position == RecyclerView.NO_POSITION || position >= last) continue
            // Adding translationY keeps the line attached to a row while it animates.
            val top = child.bottom + Math.round(child.translationY)
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + thickness).toFloat(), paint)
        }
    }
}
