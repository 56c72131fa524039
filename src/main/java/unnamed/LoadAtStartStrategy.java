/*
 * Start side: the marker row goes to row 0, and the offset passed on is always 0.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Loads more items when the list is scrolled near its start; the loading footer is the first row.
 */
class LoadAtStartStrategy extends LoadMoreStrategy {

	LoadAtStartStrategy(int preloadThreshold) {
		super(preloadThreshold);
	}

	@Override
	protected int footerPosition(int itemCount) {
		return 0;
	}

	@Override
	protected boolean isNearEdge(LinearLayoutManager layoutManager, int itemCount) {
		int first = layoutManager.findFirstVisibleItemPosition();
		// With threshold 5, first visible rows 0 to 5 count as near; -1 means no row is laid out.
		return first != -1 && first <= preloadThreshold;
	}
}
