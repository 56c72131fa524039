/*
 * A list delegate that takes FooterItem entries in a mixed list and shows each one as a single
 * text row with its message.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.gifteka.R

class FooterAdapter(context: Context) : BaseItemAdapter<FooterAdapter.FooterItem, Any, FooterAdapter.FooterViewHolder>() {

	override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is FooterItem

	private val inflater = LayoutInflater.from(context)

	override fun createViewHolder(parent: ViewGroup): FooterViewHolder {
		// The layout root is later cast to TextView, so item_preference_footer must have a
		// TextView as its root.
		val view = inflater.inflate(R.layout.item_preference_footer, parent, false)
		val holder = FooterViewHolder(view)

		return holder
	}

	override fun onBindViewHolder(holder: FooterViewHolder, item: FooterItem) {
		(holder.itemView as TextView).text = item.message
	}

	class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	/**
	 * Wrapping the message keeps it from matching delegates that test for String, such as
	 * FakeDelegateAdapter.
	 */
	class FooterItem(val message: String)
}
