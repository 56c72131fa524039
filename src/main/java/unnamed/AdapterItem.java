/*
 * AdapterDelegatesManager calls isForItem with the full list and a position to choose a view type,
 * then createViewHolder and bindViewHolder for rows of that type.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One kind of row in a list adapter: says which items it shows, makes their holders and binds them.
 */
public interface AdapterItem<T> {

	boolean isForItem(List<T> data, int position);

	RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

	void bindViewHolder(RecyclerView.ViewHolder holder, List<T> data, int position);
}
