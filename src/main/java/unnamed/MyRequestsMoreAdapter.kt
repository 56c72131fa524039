/*
 * Shows a "more" row that takes whatever sits at position 3, whatever the item's type. Its text
 * comes from the showCount and moreCount fields, which the owner sets before binding. A click
 * passes the position to callback and is throttled by DelayConfig.delay.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R

class MyRequestsMoreAdapter(context: Context,
                            val callback: (Int) -> Unit) :
    BaseItemAdapter<User, Any,
        MyRequestsMoreAdapter.MyRequestsMoreViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val moreText = context.getString(R.string.contacts_my_requests_more)
    private val moreStringNumberFormat = context.getString(R.string.contacts_my_requests_more_count)

    /**
     * Both fields are read only at bind time, so the owner has to rebind the row, for example with
     * notifyItemChanged(3), after changing them.
     */
    var showCount = true
    var moreCount = 0


    // The "more" item is shown at position 3 only
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return position == 3
    }

    override fun createViewHolder(parent: ViewGroup): MyRequestsMoreViewHolder {
        val itemView = inflater.inflate(R.layout.item_my_contacts_request_more,
                                        parent, false)
        val holder = MyRequestsMoreViewHolder(itemView)
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            private val clickDelay = DelayConfig.delay
            private var clickEnabled = true

            // Repeated clicks are ignored until the delay has passed
            override fun onClick(v: View) {
                if (!clickEnabled) return
                clickEnabled = false

                callback(holder.adapterPosition)

                v.postDelayed({ clickEnabled = true }, clickDelay)
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: MyRequestsMoreViewHolder, item: User) {
        if (showCount) {
            // With moreCount 5, the count format receives 5 through String.format. When showCount
            // is false, the fixed text is shown and moreCount is ignored.
            holder.textView.text = String.format(moreStringNumberFormat, moreCount)
        } else {
            holder.textView.text = moreText
        }
    }

    class MyRequestsMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val textView: TextView = view.findViewById(R.id.tvMore)
    }
}
