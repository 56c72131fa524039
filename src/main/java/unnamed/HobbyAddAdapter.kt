/*
 * Shows Hobby items as list rows, each with a localized title and a checkbox using custom checked
 * and default drawables. createViewHolder inflates a row and attaches one debounced click listener
 * tied to that holder. onBindViewHolder stores the current Hobby in the holder, so a click reports
 * whichever hobby the row shows at that moment.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import biz.cylevik.gifteka.models.preferences.Hobby
import com.gifteka.R

class HobbyAddAdapter(context: Context,
                      private val clickCallback: (Hobby) -> Unit)
    : BaseItemAdapter<Hobby, Any, HobbyAddAdapter.HobbyViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Read once at construction, so a locale change later only takes effect in a newly created
     * adapter.
     */
    private val useNativeTitle = LocaleUtils.isRussianLocale(context.resources)

    class HobbyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tvHobbyTitle)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

        init {
            checkBox.buttonDrawable = view.context.createStateListDrawable(
                    checkedResId = R.drawable.ic_add_members_checked,
                    defaultResId = R.drawable.ic_add_members_incoming_add)
        }

        // Set only by onBindViewHolder; a click on a row that was never bound would throw
        // UninitializedPropertyAccessException.
        lateinit var hobby: Hobby
    }

    /**
     * Matches any Hobby, so in a mixed list every Hobby item is routed to this adapter.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Hobby
    }

    override fun createViewHolder(parent: ViewGroup): HobbyViewHolder {
        val view = inflater.inflate(R.layout.item_add_hobbies, parent, false)
        val holder = HobbyViewHolder(view)
        // The listener is made once per holder, not per bind, and reads holder.hobby at click
        // time, so recycled rows report their current item.
        holder.itemView.setOnClickListener(DebouncedClickListener(DelayConfig.delay, holder, this))

        return holder
    }

    override fun onBindViewHolder(holder: HobbyViewHolder, item: Hobby) {
        holder.hobby = item

        if (useNativeTitle) {
            holder.titleView.text = item.title
        } else {
            holder.titleView.text = item.titleEn
        }
    }

    // Ignores further clicks until the delay has passed.
    private class DebouncedClickListener(
            private val delay: Long,
            private val holder: HobbyViewHolder,
            private val adapter: HobbyAddAdapter
    ) : View.OnClickListener {

        /**
         * Kept per listener, so each row is throttled on its own.
         */
        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false
                adapter.clickCallback(holder.hobby)
                // The re-enable runs on the view's handler after the delay, so a second click
                // within that many milliseconds is dropped.
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }
}
