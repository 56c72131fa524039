/*
 * Keeps a set of checked items keyed by the integer id that transform derives, and can notify the
 * adapter when a mark changes. An id of -1 means the item is not tracked, so it never reads as
 * checked and set or unset calls ignore it. An item's list position is found by scanning the
 * adapter's items and comparing the transformed ids.
 */
package unnamed

import android.util.SparseBooleanArray

class CheckedItemTracker<T>(private val adapter: BaseListAdapter<T>, private val transform: (T) -> Int) {
    companion object {
    }

    private val checkedIds = SparseBooleanArray()

    fun isChecked(item: T): Boolean {
        val id = transform(item)
        // SparseBooleanArray returns false for keys it does not hold, so an unmarked item reads as
        // unchecked.
        return if (id == -1) false else checkedIds[id]
    }

    fun setChecked(item: T, isNotify: Boolean = true) {
        val id = transform(item)
        if (id == -1) return
        checkedIds.put(id, true)
        if (isNotify) {
            adapter.notifyItemChanged(indexOfItem(item))
        }
    }

    fun setUnchecked(item: T, isNotify: Boolean) {
        val id = transform(item)
        if (id == -1) return
        // Deleting the key instead of storing false keeps the array holding only checked ids.
        checkedIds.delete(id)
        if (isNotify) {
            adapter.notifyItemChanged(indexOfItem(item))
        }
    }

    fun clearAll(isNotify: Boolean = true) {
        checkedIds.clear()
        if (isNotify) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun indexOfItem(item: T): Int {
        val id = transform(item)
        adapter.items.forEachIndexed { index, t ->
            if (transform(t) == id) {
                // The first item with a matching id wins, so duplicate ids refresh only the
                // earliest row.
                return index
            }
        }
        return -1
    }
}
