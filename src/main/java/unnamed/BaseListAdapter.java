/*
 * Holds the items in mItems and forwards view types, holder creation and binding to an
 * AdapterDelegatesManager. Its adapter items are registered through getDelegatesManager before the
 * list is shown. Bulk changes go through the overridable onItemsSet, and single-item changes
 * notify only their position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items whose rows are made by the adapter items in its
 * delegates manager.
 */
public class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected final List<T> mItems = new ArrayList<>();
	private final AdapterDelegatesManager<T> delegatesManager = new AdapterDelegatesManager<>();
	/**
	 * Counts setItems and addItems calls. Each call passes the incremented value, so the first one
	 * sees 1.
	 */
	private int invokeCount;

	public AdapterDelegatesManager<T> getDelegatesManager() {
		return delegatesManager;
	}

	/**
	 * Returns the live list, so changes made through it are not reported to RecyclerView.
	 */
	public List<T> getItems() {
		return mItems;
	}

	public void setItems(List<? extends T> items) {
		// The copy comes first so that passing getItems() itself is not emptied by the clear
		// below.
		List<T> newItems = new ArrayList<>(items);
		mItems.clear();
		mItems.addAll(newItems);
		onItemsSet(mItems, ++invokeCount);
	}

	/**
	 * Called with the adapter's own list after items were set or added.
	 */
	protected void onItemsSet(List<T> items, int invokeCount) {
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		// Throws for a position outside the list. Only removeItemAt checks bounds.
		return mItems.get(position);
	}

	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	public void addItem(T item) {
		addItem(item, mItems.size());
	}

	/**
	 * position may equal the size, which appends. Anything larger throws.
	 */
	public void addItem(T item, int position) {
		mItems.add(position, item);
		notifyItemInserted(position);
	}

	public void addItems(List<? extends T> items) {
		addItems(items, mItems.size());
	}

	public void addItems(List<? extends T> items, int position) {
		// Goes through onItemsSet, so by default the whole list is refreshed, not only the
		// inserted range.
		mItems.addAll(position, items);
		onItemsSet(mItems, ++invokeCount);
	}

	/**
	 * Returns the removed item, or null when the position is outside the list.
	 */
	public T removeItemAt(int position) {
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		T item = mItems.remove(position);
		notifyItemRemoved(position);
		return item;
	}

	public void updateItem(T item, int position) {
		mItems.set(position, item);
		notifyItemChanged(position);
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return delegatesManager.getItemViewType(mItems, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return delegatesManager.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		delegatesManager.onBindViewHolder(mItems, position, holder);
	}
}
