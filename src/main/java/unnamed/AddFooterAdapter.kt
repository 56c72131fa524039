/*
 * Keeps a BottomItem footer as the last entry of a LoadMoreAdapter list. The footer is added at
 * creation and again after each clear, and new items are inserted at index itemCount - 1, just
 * ahead of it.
 */
package unnamed

class AddFooterAdapter(loader: LoadMoreAdapter.LoadMoreListener) : LoadMoreAdapter<Any>(loader) {

    init {
        addItem(BottomItemAdapter.BottomItem())
    }

    override fun clear() {
        super.clear()
        addItem(BottomItemAdapter.BottomItem())
    }

    override fun addItem(item: Any) {
        if (itemCount > 0) {
            addItem(item, itemCount - 1)
        } else {
            super.addItem(item)
        }
    }

    override fun addItems(items: List<Any>) {
        if (itemCount > 0) {
            addItems(items, itemCount - 1)
        } else {
            super.addItems(items)
        }
    }

    fun hasOnlyFooter(): Boolean {
        // True when the footer is the sole entry, as right after clear() with nothing added.
        return items.size == 1 && items[0] is BottomItemAdapter.BottomItem
    }
}
