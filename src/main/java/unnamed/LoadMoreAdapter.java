/*
 * Adds paging to a list adapter: one or two strategies, for the start, the end or both, are
 * attached to the RecyclerView. Each strategy owns a loading footer visibility and an exhausted
 * flag. The footer delegate exists only between attach and detach. When a page arrives through
 * addItems, the adapter hides the footer of the strategy that requested it and marks it exhausted
 * if the page was empty. If that strategy's shouldLoadMore still holds, it asks the listener for
 * another page. clear, stopLoadMore and resetLoadState set the exhausted flags that decide whether
 * loading goes on.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.gifteka.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter capable of loading more items.
 */
public class LoadMoreAdapter<T> extends BaseListAdapter<T> {
	/**
	 * Kept in the order added; for "both" the start strategy comes first, so addItems picks it
	 * when both footers are visible.
	 */
	private final List<LoadMoreStrategy> loadStrategies = new ArrayList<>();
	private final LoadMoreListener listener;
	/**
	 * Created in onAttachedToRecyclerView and set to null in onDetachedFromRecyclerView, so it is
	 * null while no RecyclerView is attached.
	 */
	private LoadingFooterAdapter<T> footerAdapter;

	public interface LoadMoreListener {
		void onLoadMore(int itemsCount);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                                 Constructors
//----------------------------------------------------------------------------------------------------------------------------------------------
	public LoadMoreAdapter(LoadMoreListener listener) {
		// Defaults to loading at the end with a preload threshold of 5.
		this(listener, "end");
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param direction "start", "end" or "both": side of items to preload
	 */
	public LoadMoreAdapter(LoadMoreListener listener, String direction) {
		this(listener, direction, 5);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
	public LoadMoreAdapter(LoadMoreListener listener, String direction, int preloadThreshold) {
		this.listener = listener;
		// A null direction throws NullPointerException from the string switch, and any other
		// unknown value throws IllegalArgumentException, so a bad direction fails at construction.
		switch (direction) {
			case "end":
				loadStrategies.add(new LoadAtEndStrategy(preloadThreshold));
				break;
			case "start":
				loadStrategies.add(new LoadAtStartStrategy(preloadThreshold));
				break;
			case "both":
				loadStrategies.add(new LoadAtStartStrategy(preloadThreshold));
				loadStrategies.add(new LoadAtEndStrategy(preloadThreshold));
				break;
			default:
				throw new IllegalArgumentException("Unknown direction: " + direction);
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                             Overrided adapter methods
//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The footer delegate needs the RecyclerView's context, so it is built here rather than in
		// the constructor.
		footerAdapter = new LoadingFooterAdapter<>(recyclerView.getContext());
		getDelegatesManager().addDelegate(footerAdapter);
		for (LoadMoreStrategy strategy : loadStrategies) {
			strategy.attach(recyclerView, this);
		}
	}
//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Undoes attach in reverse order: strategies first, then the footer delegate, then super.
		for (LoadMoreStrategy strategy : loadStrategies) {
			strategy.detach(recyclerView);
		}
		getDelegatesManager().removeDelegate(footerAdapter);
		footerAdapter = null;
		super.onDetachedFromRecyclerView(recyclerView);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	void triggerLoadMore(int currentSize) {
		// From addItems the count is taken after the new page is added, so the listener sees the
		// updated size.
		listener.onLoadMore(currentSize);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Hides the loading footer of the strategy that is loading, updates its exhausted flag
	 * and requests the next page if that strategy still needs more items.
	 */
	@Override
	public void addItems(List<? extends T> data, int flags) {
		// The first strategy with a visible footer is treated as the one that requested this page.
		LoadMoreStrategy strategy = null;
		for (LoadMoreStrategy s : loadStrategies) {
			if (s.isFooterVisible()) {
				strategy = s;
				break;
			}
		}

		int currentItemCount = getItemCount();
		// A page counts as a load result when a footer is showing or the list is empty; with an
		// empty list and no footer, strategy stays null, so no exhausted flag changes and no
		// follow-up load is sent.
		boolean loading = strategy != null && strategy.isFooterVisible() || currentItemCount == 0;
		if (loading) {
			// update exhausted flag
			if (strategy != null) {
				// An empty page marks this direction exhausted, and a non-empty one re-enables it.
				strategy.exhausted = data.isEmpty();
			}
			//remove loading marker
			if (currentItemCount != 0) {
				// Strategy is never null here: with a nonzero count, loading can only be true
				// through the visible-footer branch.
				strategy.setFooterVisible(false);
				// Flags drop by one but never below zero, e.g. 2 becomes 1 and 0 stays 0.
				flags -= 1;
				if (flags < 0) {
					flags = 0;
				}
			}

		}
		super.addItems(data, flags);

		// Checked after super.addItems, so getItemCount includes the new page; shouldLoadMore
		// decides from the page size.
		if (loading && strategy != null && !strategy.exhausted &&
				strategy.shouldLoadMore(data.size())) {
			// send after update
			triggerLoadMore(getItemCount());
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void clear() {
		// Clearing the items lets every direction load again.
		super.clear();
		for (LoadMoreStrategy strategy : loadStrategies) {
			strategy.exhausted = false;
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                           Other methods
//----------------------------------------------------------------------------------------------------------------------------------------------

	public void stopLoadMore() {
		for (LoadMoreStrategy strategy : loadStrategies) {
			// Each direction stops and hides its footer; only clear or resetLoadState re-enables
			// them.
			strategy.exhausted = true;
			strategy.setFooterVisible(false);
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * True while some direction can still load more items.
	 */
	public boolean canLoadMore() {
		// With "both", this stays true while either direction is not yet exhausted.
		for (LoadMoreStrategy strategy : loadStrategies) {
			if (!strategy.exhausted) {
				return true;
			}
		}
		return false;
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	public void resetLoadState() {
		// Same flag reset as clear, but the items are kept.
		for (LoadMoreStrategy strategy : loadStrategies) {
			strategy.exhausted = false;
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Shows the loading footer while a page is requested from outside the scroll checks.
	 */
	public void showLoading() {
		// Every footer is shown, so addItems attributes the next page to the first strategy in the
		// list.
		for (LoadMoreStrategy strategy : loadStrategies) {
			strategy.setFooterVisible(true);
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                                 Inner classes
//----------------------------------------------------------------------------------------------------------------------------------------------
	static class LoadingFooterAdapter<T> implements AdapterItem<T> {
		private final LayoutInflater inflater;

		LoadingFooterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isForItem(List<T> data, int position) {
			// Footer rows are recognised by type alone: any LoadingMarker in the data is rendered
			// by this delegate.
			return data.get(position) instanceof LoadingMarker;
		}

		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
			return new LoadingViewHolder(inflater.inflate(R.layout.loading_footer, parent, false));
		}

		/**
		 * The footer row has no data to bind, so binding does nothing.
		 */
		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, List<T> data, int position) {
		}

		static class LoadingViewHolder extends RecyclerView.ViewHolder {
			ProgressBar progressBar;

			LoadingViewHolder(View itemView) {
				super(itemView);
				// The root of loading_footer must be a ProgressBar, or this cast throws
				// ClassCastException.
				progressBar = (ProgressBar) itemView;
			}
		}

		/**
		 * Carries no data; only its type matters to isForItem.
		 */
		static class LoadingMarker {
		}
	}

}
