/*
 * Renders GiftWish items in a RecyclerView through BaseItemAdapter. It inflates item_gift_add rows
 * that show a photo, title and description, and reports each tap to the callback by adapter
 * position.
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

class GiftWishAdapter(context: Context, val callback: OnAddClickListener)
    : BaseItemAdapter<GiftWish, Any, GiftWishAdapter.GiftWishViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): GiftWishViewHolder {
        val view = inflater.inflate(R.layout.item_gift_add, parent, false)
        val holder = GiftWishViewHolder(view)
        // adapterPosition is read at tap time, so the reported index follows item moves.
        // RecyclerView gives NO_POSITION (-1) when the holder's position is unknown, such as after
        // removal.
        holder.itemView.setOnClickListener {
            callback.onItemClick(holder.adapterPosition)
        }


        return holder
    }

    /**
     * Matches only GiftWish items in the shared item list and leaves every other item type
     * unmatched.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is GiftWish
    }

    override fun onBindViewHolder(holder: GiftWishViewHolder, item: GiftWish) {
        with(holder) {
            // Loads the image's middle variant, and a wish with no image passes a null URI.
            photo.setImageURI(item.image?.middle)
            description.text = item.description
            title.text = item.title
        }
    }

    class GiftWishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: SimpleDraweeView = itemView.findViewById(R.id.sdvPhoto)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val description: TextView = itemView.findViewById(R.id.tvDescription)
    }

    interface OnAddClickListener {
        fun onItemClick(position: Int)
    }
}
