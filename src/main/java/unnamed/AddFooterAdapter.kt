package unnamed

/**
 * This adapter keeps a BottomItem footer as the last element, and new items are inserted in front
 * of it.
 */
class AddFooterAdapter(loader: LoadMoreAdapter.LoadMoreListener) : LoadMoreAdapter(loader) {

    init {
        add(AddFooterDelegate.BottomItem())
    }

    /**
     * super.clear() removes the footer too, so it is added back.
     */
    override fun clear() {
        super.clear()
        add(AddFooterDelegate.BottomItem())
    }

    /**
     * Items are inserted at itemCount - 1, just before the footer. For example, with only the
     * footer present (count 1), the item goes to index 0. A plain add happens only on an empty
     * list, which is how the footer itself is added.
     */
    override fun add(item: Any) {
        if (itemCount > 0) {
            add(item, itemCount - 1)
        } else {
            super.add(item)
        }
    }

    override fun addAll(items: MutableList<*>?) {
        if (itemCount > 0) {
            addAll(items, itemCount - 1)
        } else {
            super.addAll(items)
        }
    }

    fun hasOnlyFooter(): Boolean {
        return items.size == 1 && items[0] is AddFooterDelegate.BottomItem
    }
}
