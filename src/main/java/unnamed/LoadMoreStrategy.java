/*
 * Scroll-driven paging for one side of a list: each scroll posts checkLoadMore, which inserts the
 * marker row and calls triggerLoadMore. The marker's presence is the in-flight flag, so no new
 * load starts until setFooterVisible(false) removes it. The exhausted flag stops loading
 * altogether.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Watches one side of a list: when the user scrolls within the preload threshold of that side it
 * shows a loading footer there and asks the adapter for more items.
 */
abstract class LoadMoreStrategy {
	/**
	 * While true, checkLoadMore returns at once.
	 */
	boolean exhausted;
	protected final int preloadThreshold;
	private final LoadMoreAdapter.LoadingFooterAdapter.LoadingMarker marker = new LoadMoreAdapter.LoadingFooterAdapter.LoadingMarker();
	private LoadMoreAdapter<?> adapter;
	private RecyclerView recyclerView;

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			// Posted so the adapter is changed after the scroll callback returns rather than
			// during it.
			view.post(new Runnable() {
				@Override
				public void run() {
					checkLoadMore();
				}
			});
		}
	};

	LoadMoreStrategy(int preloadThreshold) {
		this.preloadThreshold = preloadThreshold;
	}

	void attach(RecyclerView recyclerView, LoadMoreAdapter<?> adapter) {
		this.recyclerView = recyclerView;
		this.adapter = adapter;
		recyclerView.addOnScrollListener(scrollListener);
	}

	/**
	 * The adapter reference is kept, so setFooterVisible still works after detaching.
	 */
	void detach(RecyclerView recyclerView) {
		recyclerView.removeOnScrollListener(scrollListener);
		this.recyclerView = null;
	}

	boolean isFooterVisible() {
		return adapter != null && adapter.getItems().contains(marker);
	}

	@SuppressWarnings("unchecked")
	void setFooterVisible(boolean visible) {
		// An unchanged state returns early, so the marker is never added twice and indexOf's -1 is
		// never removed.
		if (adapter == null || visible == isFooterVisible()) {
			return;
		}
		// The cast through the wildcard lets the marker enter the item list; because of erasure,
		// nothing checks it at runtime.
		BaseListAdapter<Object> listAdapter = (BaseListAdapter<Object>) (BaseListAdapter<?>) adapter;
		if (visible) {
			listAdapter.addItem(marker, footerPosition(listAdapter.getItemCount()));
		} else {
			listAdapter.removeItemAt(listAdapter.getItems().indexOf(marker));
		}
	}

	/**
	 * True when a page of loadedCount items did not move the list away from this side, so the next
	 * page is needed at once.
	 */
	boolean shouldLoadMore(int loadedCount) {
		// An empty page returns false, so it never chains another request.
		return loadedCount > 0 && isNearEdge();
	}

	private void checkLoadMore() {
		if (adapter == null || exhausted || isFooterVisible() || adapter.getItemCount() == 0 || !isNearEdge()) {
			return;
		}
		// Read before the marker is added: with 40 items the end side passes offset 40, not 41.
		int count = adapter.getItemCount();
		setFooterVisible(true);
		// The start side asks with offset 0 (NewsFragment prepends newer items there), the end side
		// with the item count.
		adapter.triggerLoadMore(footerPosition(count));
	}

	private boolean isNearEdge() {
		// Other layout managers, or none, never count as near.
		if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
			return false;
		}
		return isNearEdge((LinearLayoutManager) recyclerView.getLayoutManager(), adapter.getItemCount());
	}

	protected abstract int footerPosition(int itemCount);

	protected abstract boolean isNearEdge(LinearLayoutManager layoutManager, int itemCount);
}
