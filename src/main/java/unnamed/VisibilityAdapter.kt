/*
 * Binds a fixed list of visibility options to checkbox rows and keeps which ones are selected. The
 * click listener toggles the tapped option and enforces exclusivity: ONLY_ME, ALL and MY_CONTACTS
 * clear all other selections, and any other option clears those three. After each click, the owner
 * is told whether anything is still selected, which lets a dialog enable its confirm button.
 * Preselected ids arrive through selectVisibilities.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import biz.cylevik.gifteka.models.preferences.Visibility

import com.gifteka.R

class VisibilityAdapter(
    val adapter: BaseListAdapter<Visibility>, context: Context,
    val callback: SelectionListener
) :
    BaseItemAdapter<Visibility, Visibility, VisibilityAdapter.VisibilityViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    // selecting one of these clears every other selection, selecting any other item clears these
    private val exclusiveVisibilities: Set<Visibility> =
        HashSet<Visibility>().apply {
            add(Visibility.ONLY_ME)
            add(Visibility.ALL)
            add(Visibility.MY_CONTACTS)
        }

    /**
     * Selection state shared by the adapter and every row's click listener; onBindViewHolder reads
     * it to set each checkbox.
     */
    private val selectedVisibilities = HashSet<Visibility>()

    /**
     * Built fresh on each read; the order follows HashSet iteration, not the order of the list.
     */
    val selectedIds: ArrayList<Int>
        get() {
            val ids = ArrayList<Int>()
            for (visibility: Visibility in selectedVisibilities) {
                ids.add(visibility.id)
            }
            return ids
        }

    /**
     * Adds the given ids without clearing earlier selections, and skips ids that Visibility.parse
     * cannot map. A full rebind then refreshes every checkbox.
     */
    fun selectVisibilities(checkedItemsList: List<Int>) {
        checkedItemsList.forEach {
            val item = Visibility.parse(it)
            if (item != null)
                selectedVisibilities.add(item)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * This delegate claims every item, so it renders all rows of the list.
     */
    override fun isForViewType(item: Visibility, items: List<Visibility>, position: Int) = true

    override fun createViewHolder(parent: ViewGroup): VisibilityViewHolder {
        val v = inflater.inflate(R.layout.item_visibility_dialog, parent, false)
        val holder = VisibilityViewHolder(v)
        // One listener per holder; it reads the holder's current position at click time, so
        // recycled rows act on the right item.
        v.setOnClickListener(VisibilityClickListener(DelayConfig.delay, this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: VisibilityViewHolder, item: Visibility) {
        holder.label.text = inflater.context.getString(item.stringId)
        holder.checkBox.isChecked = selectedVisibilities.contains(item)
    }

    class VisibilityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.textView)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)
    }

    interface SelectionListener {
        fun onSelectionChanged(hasSelection: Boolean)
    }

    class VisibilityClickListener(
        private val delay: Long,
        private val owner: VisibilityAdapter,
        private val holder: VisibilityViewHolder
    ) : View.OnClickListener {

        // further clicks are ignored until the delay has passed
        private var clickEnabled = true

        override fun onClick(view: View) {
            // Ignores taps during the cooldown and taps on rows no longer bound to a position.
            if (!clickEnabled || holder.adapterPosition == RecyclerView.NO_POSITION) return

            // Disabled before any state changes, so a quick second tap cannot toggle the same row
            // twice.
            clickEnabled = false
            val visibility = owner.adapter.items[holder.adapterPosition]
            if (owner.selectedVisibilities.contains(visibility)) {
                owner.selectedVisibilities.remove(visibility)
            } else {
                owner.selectedVisibilities.add(visibility)
            }
            owner.adapter.notifyItemChanged(holder.adapterPosition, visibility)

            // Runs whether the tap added or removed the option. An exclusive tap walks all items,
            // counting the index so that each cleared row can be rebound.
            if (owner.exclusiveVisibilities.contains(visibility)) {
                var index = 0
                owner.adapter.items.forEach {
                    if (it != visibility && owner.selectedVisibilities.contains(it)) {
                        owner.selectedVisibilities.remove(it)
                        owner.adapter.notifyItemChanged(index, it)
                    }
                    index += 1
                }
            } else {
                // A non-exclusive tap only drops exclusive options. For example, with ALL
                // selected, tapping another option selects it and unchecks ALL, whose row is found
                // by indexOf.
                owner.exclusiveVisibilities.forEach {
                    if (it != visibility && owner.selectedVisibilities.contains(it)) {
                        owner.selectedVisibilities.remove(it)
                        owner.adapter.notifyItemChanged(owner.adapter.items.indexOf(it), it)
                    }
                }
            }

            owner.callback.onSelectionChanged(owner.selectedVisibilities.isNotEmpty())

            // Re-enables clicks after the configured delay, posted on the clicked view.
            view.postDelayed({ clickEnabled = true }, delay)
        }
    }

}
