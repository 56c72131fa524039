/*
 * Provides the list row for adding a hobby: isForViewType claims only AddHobbyItem entries, and
 * tapping the row's edit field calls onAddClicked. createHolder inflates the layout and attaches a
 * DebouncedClickListener. The listener ignores further taps until DelayConfig.delay milliseconds
 * after the last accepted one. Binding does nothing yet, so AddHobbyItem.title is never shown.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.gifteka.R

class AddHobbyDelegate(
    context: Context,
    private val onAddClicked: () -> Unit
) : BaseItemAdapter<AddHobbyDelegate.AddHobbyItem, Any, AddHobbyDelegate.AddHobbyViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun createViewHolder(viewGroup: ViewGroup) = createHolder(viewGroup)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean = item is AddHobbyItem

    override fun onBindViewHolder(holder: AddHobbyViewHolder, item: AddHobbyItem) {
        // Пока ничего не биндим
    }

    fun createHolder(parent: ViewGroup): AddHobbyViewHolder {
        val v = inflater.inflate(R.layout.item_add_hobby_delegate, parent, false)
        val holder = AddHobbyViewHolder(v)
        // Each holder gets its own listener instance, so the debounce state belongs to that row
        // only and is not shared across rows.
        holder.editText.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this))
        return holder
    }

    class DebouncedClickListener(
        private val delay: Long,
        private val delegate: AddHobbyDelegate
    ) : View.OnClickListener {

        /**
         * False from an accepted tap until the posted runnable runs; taps in between are dropped.
         */
        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                // Cleared before the callback runs, so a second tap delivered during or right
                // after it is ignored.
                canClick = false
                delegate.onAddClicked.invoke()

                v.postDelayed(object : Runnable {
                    override fun run() {
                        canClick = true
                    }
                }, delay)
            }
        }
    }

    class AddHobbyItem {
        var title: String? = null
    }

    class AddHobbyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val editText: EditText = itemView.findViewById(R.id.etTitle)
    }
}
