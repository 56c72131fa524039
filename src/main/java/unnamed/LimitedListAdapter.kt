package unnamed

/**
 * Limits the item count to 3, plus one extra item if there are more items in total
 */
class LimitedListAdapter : BaseListAdapter<Any>() {
    companion object {
        private const val VISIBLE_ITEM_COUNT = 3
    }

    /**
     * For example, 10 items give 4 rows (3 plus the extra), 3 give 3, and 0 give 0.
     */
    override fun getItemCount(): Int {
        val superCount = super.getItemCount()
        return if (superCount > VISIBLE_ITEM_COUNT) {
            // + 1 extra item
            VISIBLE_ITEM_COUNT + 1
        } else {
            superCount
        }
    }
}
