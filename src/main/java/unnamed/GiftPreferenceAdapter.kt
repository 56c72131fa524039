/*
 * Turns GiftPreference items into RecyclerView rows as one delegate of a BaseItemAdapter.
 * isForViewType claims only GiftPreference items from a mixed list, createViewHolder inflates the
 * row through createPreferenceHolder, and onBindViewHolder copies the preference title into the
 * holder's cached TextView.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.preferences.GiftPreference
import com.gifteka.R

class GiftPreferenceAdapter(private val context: Context) :
    BaseItemAdapter<GiftPreference, Any, GiftPreferenceAdapter.PreferenceViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createPreferenceHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is GiftPreference
    }

    fun createPreferenceHolder(parent: ViewGroup): PreferenceViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's layout params resolve against it.
        val view = inflater.inflate(R.layout.item_preference_other_profile, parent, false)
        return PreferenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, item: GiftPreference) {
        holder.titleView.text = item.title
    }

    class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per holder, so binding does no view-tree search on each scroll.
         */
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    }
}
