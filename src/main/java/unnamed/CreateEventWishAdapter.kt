/*
 * Renders GiftWish items as rows with a photo, title and description. A tap anywhere on a row goes
 * to WishClickListener with the row's current adapter position. These taps are not throttled, so
 * quick repeated taps each reach the callback.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.preferences.GiftWish
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class CreateEventWishAdapter(context: Context, val callback: WishClickListener)
    : BaseItemAdapter<GiftWish, Any, CreateEventWishAdapter.WishViewHolder>() {

    private var inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): WishViewHolder {

        val view = inflater.inflate(R.layout.item_create_event_wish, parent, false)
        val holder = WishViewHolder(view)

        // Set once per holder; the position is looked up on each tap, so recycling and moves need
        // no new listener.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.onItemClick(holder.adapterPosition)
            }
        })

        return holder
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is GiftWish
    }

    override fun onBindViewHolder(holder: WishViewHolder, item: GiftWish) {
        // A missing image or middle size yields null, which clears any picture left by the
        // holder's previous item.
        holder.photo.setImageURI(item.image?.middle)
        holder.description.text = item.description
        holder.title.text = item.title
    }

    class WishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo = itemView.findViewById<SimpleDraweeView>(R.id.sdvPhoto)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val description = itemView.findViewById<TextView>(R.id.tvDescription)
    }

    interface WishClickListener {
        fun onItemClick(position: Int)
    }
}
