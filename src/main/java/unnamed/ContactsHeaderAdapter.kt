/*
 * Supplies the header row for a contacts RecyclerView: it claims only HeaderItem instances,
 * inflates the header layout, and binds nothing because the item carries no data.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gifteka.R

class ContactsHeaderAdapter(context: Context)
    : BaseItemAdapter<ContactsHeaderAdapter.HeaderItem, Any, ContactsHeaderAdapter.HeaderViewHolder>() {
    companion object {
        /**
         * Shared instance to put into the item list; any HeaderItem matches isForViewType.
         */
        val headerItem = HeaderItem()
    }

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is HeaderItem
    }

    override fun createViewHolder(parent: ViewGroup): HeaderViewHolder {
        // attachToRoot is false so the RecyclerView attaches the inflated view itself.
        return HeaderViewHolder(inflater.inflate(R.layout.item_my_contacts_header, parent, false))
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, item: HeaderItem) { }

    class HeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    }

    class HeaderItem
}
