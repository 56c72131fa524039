/*
 * End side: the marker row is appended, and the offset passed on is the item count.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Loads more items when the list is scrolled near its end; the loading footer is the last row.
 */
class LoadAtEndStrategy extends LoadMoreStrategy {

	LoadAtEndStrategy(int preloadThreshold) {
		super(preloadThreshold);
	}

	@Override
	protected int footerPosition(int itemCount) {
		return itemCount;
	}

	@Override
	protected boolean isNearEdge(LinearLayoutManager layoutManager, int itemCount) {
		int last = layoutManager.findLastVisibleItemPosition();
		// With 50 items and threshold 5, a last visible row of 44 or more counts as near.
		return last != -1 && last >= itemCount - 1 - preloadThreshold;
	}
}
