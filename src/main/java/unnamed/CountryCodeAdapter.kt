/*
 * Binds CountryCode items to rows that show the code and the name, and reports row taps to a
 * CountryClickListener by adapter position. Each inflated row gets its own DebouncedClickListener,
 * which ignores further taps on that row until a delay has passed, so one gesture produces one
 * callback.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.ui.auth.countries.CountryCode
import com.gifteka.R

class CountryCodeAdapter(
    context: Context,
    val callback: CountryCodeAdapter.CountryClickListener
) : BaseItemAdapter<CountryCode, Any, CountryCodeAdapter.CountryViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): CountryViewHolder {
        return inflateViewHolder(parent)
    }

    @Suppress("ReplaceSingleLineLet")
    fun inflateViewHolder(parent: ViewGroup): CountryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, but parent is still
        // passed so the row's layout params resolve.
        val viewHolder = inflater.inflate(R.layout.item_countries_codes, parent, false)
            .let { CountryViewHolder(it) }
        viewHolder.itemView.setOnClickListener(
            DebouncedClickListener(DelayConfig.delay, viewHolder, this)
        )

        return viewHolder
    }

    /**
     * Claims an item only when it is a CountryCode.
     */
    override fun isForViewType(item: Any, items: List<Any?>, position: Int): Boolean = item is CountryCode

    override fun onBindViewHolder(holder: CountryViewHolder, item: CountryCode) {
        holder.codeText.text = item.code
        holder.titleText.text = item.name
    }

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val codeText: TextView = itemView.findViewById(R.id.tvCode)
        val titleText: TextView = itemView.findViewById(R.id.tvTitle)
    }

    class DebouncedClickListener(
        private val delay: Long,
        private val holder: CountryViewHolder,
        private val adapter: CountryCodeAdapter
    ) : View.OnClickListener {
        /**
         * This is a per-row gate. A tap clears it, and a runnable posted to the view resets it
         * after delay milliseconds, so any taps in between are dropped.
         */
        private var clickable = true

        override fun onClick(v: View) {
            if (clickable) {
                clickable = false
                // adapterPosition is read at tap time, so it follows later inserts and removals.
                // While the holder has no bound item it is RecyclerView.NO_POSITION, which is
                // passed on unchanged.
                adapter.callback.onCountryClick(holder.adapterPosition)
                v.postDelayed({ clickable = true }, delay)
            }
        }
    }

    interface CountryClickListener {
        fun onCountryClick(position: Int)
    }
}
