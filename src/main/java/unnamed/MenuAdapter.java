/*
 * Renders bottom menu items as rows of a single TextView, with the title as text and an optional
 * icon as the left drawable. A click on a row reports that row's item to the listener. Items come
 * from the inherited items list, and onCreateViewHolder and onBindViewHolder hand off to the typed
 * create and bind methods.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gifteka.R;

/**
 * Custom adapter for displaying menu items
 */

class MenuAdapter extends BaseMenuAdapter {
    private final LayoutInflater inflater;
    /**
     * May be null; clicks are then ignored.
     */
    private final OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {

        /**
         * Notifies listener when menu item was selected
         **/
        void onItemClick(BottomMenuItem menuItem);
    }

    public MenuAdapter(Context context, OnMenuItemClickListener listener) {

        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.bottom_menu_item, parent, false));
    }

    public void bindItemViewHolder(MenuAdapter.ItemViewHolder holder, int position) {
        final BottomMenuItem item = items.get(position);
        holder.titleView.setText(item.title);


        // A null icon clears the drawable explicitly, so a recycled row does not keep the icon of
        // the item it showed before.
        if (item.iconResId == null) {
            TextViewUtils.setLeftDrawable(holder.titleView, (Drawable) null);
        } else {
            TextViewUtils.setLeftDrawable(holder.titleView, DrawableUtilsKt.getDrawable(item.iconResId, inflater.getContext()));
        }

        // The item is captured on each bind, so a reused row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            // The root of bottom_menu_item must be a TextView, or this cast fails.
            titleView = (TextView) itemView;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
