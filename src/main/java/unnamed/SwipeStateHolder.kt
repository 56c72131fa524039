/*
 * Remembers which list items are swiped open and restores that state when a SwipeLayout is bound
 * to an item again, as happens when views are recycled. Flags are keyed by the item's hashCode:
 * reaching the clamp while swiping left marks an item open, and starting a swipe from a negative
 * offset marks it closed. bindSwipeItem installs a fresh listener for the given item, then resets
 * or reopens the layout to match the stored flag. markClosed lets callers clear the flag directly.
 */
package unnamed

import android.util.Log
import android.util.SparseBooleanArray
import ru.rambler.libs.swipe_layout.SwipeLayout

/**
 * position is the width to reopen to, negated when applied: 240 restores an open item at offset
 * -240.
 */
class SwipeStateHolder(private val position: Int) {

    /**
     * Items with equal hash codes share one flag.
     */
    private val itemStates = SparseBooleanArray()

    fun bindSwipeItem(swipeLayout: SwipeLayout, item: Any) {
        swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onRightStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                Log.d(TAG, "onRightStickyEdge:: moveToRight = $moveToRight")
            }

            /**
             * Called when user started swiping item.
             * @param swipeLayout the swiped layout, may be null
             * @param moveToRight move to right or no
             */
            override fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                // A null layout counts as offset 0, so its state is left unchanged.
                if ((if (swipeLayout != null) swipeLayout.offset else 0) < 0) {
                    Log.d(TAG, "onBeginSwipe:: moveToRight = $moveToRight")
                    Log.d(TAG, "onBeginSwipe:: set item ${item.hashCode()} to false")
                    itemStates.put(item.hashCode(), false)
                }
            }

            override fun onLeftStickyEdge(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                Log.d(TAG, "onLeftStickyEdge:: moveToRight = $moveToRight")
            }

            override fun onSwipeClampReached(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                Log.d(TAG, "onSwipeClampReached:: moveToRight = $moveToRight")
                // Only the leftward clamp counts as open, matching the negative offset used to
                // restore it.
                if (!moveToRight) {
                    Log.d(TAG, "onSwipeClampReached:: set item ${item.hashCode()} to true")
                    itemStates.put(item.hashCode(), true)
                }
            }
        })

        // A missing key reads as false, meaning closed.
        val isExpanded = itemStates.get(item.hashCode(), false)

        // A recycled view still open from another item is closed, and an item stored as open is
        // moved to the saved offset even if it is already there.
        if (swipeLayout.offset < 0 && !isExpanded) {
            Log.d(TAG, "reset item ${item.hashCode()}")
            swipeLayout.reset()
        } else if (isExpanded) {
            Log.d(TAG, "expand item ${item.hashCode()}")
            swipeLayout.offset = (position * -1)
        }
    }

    fun markClosed(item: Any) {
        itemStates.put(item.hashCode(), false)
    }

    companion object {
        private val TAG = SwipeStateHolder::class.java.simpleName
    }
}
