/*
 * Maps view types to row delegates for a RecyclerView adapter: getItemViewType asks each delegate
 * whether it takes the item and returns its key, then onCreateViewHolder and onBindViewHolder look
 * the delegate up by that key. An item that no delegate claims, or a view type without a delegate,
 * throws IllegalStateException.
 */
package unnamed;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holds the adapter items of a list by view type and picks the first one, in view type order, that
 * is for an item.
 */
public class AdapterDelegatesManager<T> {
	private final SparseArrayCompat<AdapterItem<T>> delegates = new SparseArrayCompat<>();

	public AdapterDelegatesManager<T> addDelegate(AdapterItem<?> delegate) {
		// Picks the first free key from the count upward: with keys 0 and 2 taken, it tries 2,
		// then settles on 3.
		int viewType = delegates.size();
		while (delegates.get(viewType) != null) {
			viewType++;
		}
		return addDelegate(viewType, delegate);
	}

	@SuppressWarnings("unchecked")
	public AdapterDelegatesManager<T> addDelegate(int viewType, AdapterItem<?> delegate) {
		// Registering twice at one key throws instead of replacing the earlier delegate.
		if (delegates.get(viewType) != null) {
			throw new IllegalArgumentException("View type " + viewType + " already has a delegate");
		}
		delegates.put(viewType, (AdapterItem<T>) delegate);
		return this;
	}

	public AdapterDelegatesManager<T> removeDelegate(AdapterItem<?> delegate) {
		for (int i = 0; i < delegates.size(); i++) {
			// Compares by identity and removes only the first match; an unknown delegate leaves
			// the map unchanged.
			if (delegates.valueAt(i) == delegate) {
				delegates.removeAt(i);
				break;
			}
		}
		return this;
	}

	public AdapterDelegatesManager<T> removeDelegate(int viewType) {
		delegates.remove(viewType);
		return this;
	}

	public int getItemViewType(List<T> items, int position) {
		for (int i = 0; i < delegates.size(); i++) {
			if (delegates.valueAt(i).isForItem(items, position)) {
				return delegates.keyAt(i);
			}
		}
		throw new IllegalStateException("No delegate for the item at position " + position + ": " + items.get(position));
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AdapterItem<T> delegate = delegates.get(viewType);
		if (delegate == null) {
			throw new IllegalStateException("No delegate for view type " + viewType);
		}
		return delegate.createViewHolder(parent);
	}

	public void onBindViewHolder(List<T> items, int position, RecyclerView.ViewHolder holder) {
		// The delegate is found by the holder's own view type, which RecyclerView set from
		// getItemViewType.
		AdapterItem<T> delegate = delegates.get(holder.getItemViewType());
		if (delegate == null) {
			throw new IllegalStateException("No delegate for view type " + holder.getItemViewType());
		}
		delegate.bindViewHolder(holder, items, position);
	}
}
