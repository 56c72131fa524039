/*
 * Draws the FbMoreItem row from a fixed layout with nothing to bind, and hands each click to
 * callback with the row's adapter position.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gifteka.R

class FbMoreAdapter(context: Context, val callback: (Int) -> Unit) :
    BaseItemAdapter<FbMoreItem, Any, FbMoreAdapter.FbMoreViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is FbMoreItem
    }

    override fun createViewHolder(parent: ViewGroup): FbMoreViewHolder {
        val itemView = inflater.inflate(R.layout.item_contacts_empty_state_fb_more,
                                        parent, false)
        val holder = FbMoreViewHolder(itemView)
        holder.itemView.setOnClickAction {
            // The position is passed on without a NO_POSITION check, so callback has to cope with
            // -1 if a click lands while the row is being removed.
            callback(holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: FbMoreViewHolder, item: FbMoreItem) {}

    class FbMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
