/*
 * Shows the incoming requests block as one row of an outer list, which holds a nested RecyclerView
 * that displays the shared LimitedListAdapter. The outer item is the data-free marker
 * IncomingRequestsItem, and placeholderItem holds one shared instance of it. The nested list is
 * wired once, when the holder is created. Binding only logs the inner item count, so the row's
 * content changes only through the inner adapter.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gifteka.R

class IncomingRequestsAdapter(context: Context,
                                            private val adapter: LimitedListAdapter,
                                            private val callback: ContactRequestAdapter.ActionListener) :
    BaseItemAdapter<IncomingRequestsAdapter.IncomingRequestsItem, Any, IncomingRequestsAdapter.IncomingRequestsViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is IncomingRequestsItem
    }

    override fun createViewHolder(parent: ViewGroup): IncomingRequestsViewHolder {
        val itemView = inflater.inflate(R.layout.item_my_contacts_incoming_requests,
                                        parent, false)
        val holder = IncomingRequestsViewHolder(itemView)

        Log.d(TAG, "onCreateViewHolder::")
        setupRecyclerView(holder.recyclerView)

        return holder
    }

    private fun setupRecyclerView(view: RecyclerView) {
        with(view) {
            layoutManager = LinearLayoutManager(inflater.context)
            // The labelled this is required here: inside with(view), a bare adapter would refer to
            // the RecyclerView's own property.
            adapter = this@IncomingRequestsAdapter.adapter
        }
    }

    override fun onBindViewHolder(holder: IncomingRequestsViewHolder, item: IncomingRequestsItem) {
        Log.d(TAG, "onBindViewHolder:: adapter.size = ${adapter.itemCount}")
    }

    class IncomingRequestsViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        val recyclerView = rootView.findViewById<View>(R.id.rvIncomingRequests) as RecyclerView
    }

    class IncomingRequestsItem

    companion object {
        /**
         * A single instance is enough because the item carries no data and isForViewType checks
         * only its type.
         */
        val placeholderItem = IncomingRequestsItem()
        private val TAG = OutgoingRequestsAdapter::class.java.simpleName
    }
}
