/*
 * Before each item set reaches the base adapter, removes any existing divider. It then inserts one
 * before the first item, checked from index 1, that DividerAdapter.shouldShowDateHeader flags.
 * Lists shorter than two items get no divider.
 */
package unnamed

/**
 * Load-more adapter that keeps a single divider item in the list.
 */
class PlaceholderLoader(loadMoreListener: LoadMoreAdapter.LoadMoreListener) : LoadMoreAdapter<Any>(loadMoreListener, "both") {

    override fun onItemsSet(items: MutableList<Any>?, invokeCount: Int) {
        insertPlaceholder(items, invokeCount)
        super.onItemsSet(items, invokeCount)
    }

    private fun insertPlaceholder(items: MutableList<Any>?, invokeCount: Int) {
        if (items == null) return
        val itemIndex = items.indexOf(DividerAdapter.DividerItem)
        if (itemIndex >= 0) removePlaceholder(itemIndex)
        for (i in 1..(items.size - 1)) {
            if (DividerAdapter.shouldShowDateHeader(items, i)) {
                // The break keeps only one divider and stops iterating over a list the insert has
                // just shifted.
                items.add(i, DividerAdapter.DividerItem)
                break
            }
        }
    }

    private fun removePlaceholder(index: Int) {
        items.removeAt(index)
    }

    companion object {

        private val TAG = PlaceholderLoader::class.java.simpleName
    }
}
