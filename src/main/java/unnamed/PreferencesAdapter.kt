/*
 * A list delegate for WishItemViewModel rows, each showing a title, a tinted background and a
 * remove button. Each holder gets one ThrottledClickListener when it is created. That listener
 * passes the holder's current position to callback.onItemClick and ignores further taps until
 * DelayConfig.delay has passed.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gifteka.R

class PreferencesAdapter(private val context: Context, val callback: PreferencesAdapter.PreferenceClickListener) :
		BaseItemAdapter<WishItemViewModel, Any, PreferencesAdapter.PreferenceViewHolder>() {

	override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is WishItemViewModel

	private val inflater = LayoutInflater.from(context)

	override fun createViewHolder(parent: ViewGroup): PreferenceViewHolder {
		val view = inflater.inflate(R.layout.item_preference, parent, false)
		val holder = PreferenceViewHolder(view)
		// The listener is attached once per holder rather than on every bind. It reads
		// adapterPosition at click time, so it reports the row's current position.
		holder.removeButton.setOnClickListener(ThrottledClickListener(DelayConfig.delay, holder, this));
		return holder
	}

	override fun onBindViewHolder(holder: PreferenceViewHolder, item: WishItemViewModel) {
		holder.titleView.text = item.title
		// The background level repeats every six rows. Position 1 gives 0, position 4 gives 3 and
		// position 7 gives 0 again.
		holder.preferenceContainer.background.level = (holder.adapterPosition - 1) % 6
	}

	class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val removeButton: ImageView = itemView.findViewById<View>(R.id.ivRemove) as ImageView
		val titleView: TextView = itemView.findViewById<View>(R.id.tvTitle) as TextView
		val preferenceContainer: ViewGroup = itemView.findViewById<View>(R.id.vgPreference) as ViewGroup
	}

	interface PreferenceClickListener {
		fun onItemClick(position: Int)
	}

	class ThrottledClickListener(private val delay: Long, private val holder: PreferenceViewHolder, private val adapter: PreferencesAdapter) : View.OnClickListener {
		private var clickEnabled = true
			set(value) {
				field = value
			}

		/**
		 * Each holder has its own flag, so throttling one row's button does not block the others.
		 */
		override fun onClick(view: View) {
			if (clickEnabled) {
				clickEnabled = false
				adapter.callback.onItemClick(holder.adapterPosition)
				// The flag is reset from a callback posted on the clicked view after the delay.
				view.postDelayed({
					clickEnabled = true
				}, delay)
			}
		}
	}
}
