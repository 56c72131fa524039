package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Adapter item for rows of one item class I in a list of T, bound with the row's item.
 */
public abstract class BaseItemAdapter<I extends T, T, VH extends RecyclerView.ViewHolder> implements AdapterItem<T> {

	@Override
	public boolean isForItem(List<T> data, int position) {
		return isForViewType(data.get(position), data, position);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void bindViewHolder(RecyclerView.ViewHolder holder, List<T> data, int position) {
		onBindViewHolder((VH) holder, (I) data.get(position));
	}

	protected abstract boolean isForViewType(T item, List<T> items, int position);

	protected abstract void onBindViewHolder(VH holder, I item);
}
