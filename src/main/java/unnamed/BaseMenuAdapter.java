/*
 * Holds BottomMenuItem rows for a RecyclerView. setItems copies the given list into its own and
 * refreshes every row, while subclasses create and bind the view holders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of menu items; subclasses make and bind the rows.
 */
abstract class BaseMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<BottomMenuItem> items = new ArrayList<>();

    public void setItems(List<BottomMenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
