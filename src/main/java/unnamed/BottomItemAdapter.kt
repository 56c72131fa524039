/*
 * Supplies the list delegate for BottomItem marker rows. It inflates a fixed footer layout and has
 * nothing to bind.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gifteka.R

class BottomItemAdapter(private val context: Context)
    : BaseItemAdapter<BottomItemAdapter.BottomItem, Any, BottomItemAdapter.BottomViewHolder>(){

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // Matching is by type alone, so every BottomItem instance in the list is drawn by this
        // delegate.
        return item is BottomItem
    }

    override fun createViewHolder(parent: ViewGroup): BottomViewHolder {
        return BottomViewHolder(inflater.inflate(R.layout.item_memorables_dates_bottom, parent, false))
    }

    /**
     * Left empty because BottomItem carries no data and the layout is static.
     */
    override fun onBindViewHolder(holder: BottomViewHolder, item: BottomItem) { }

    class BottomViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class BottomItem
}
