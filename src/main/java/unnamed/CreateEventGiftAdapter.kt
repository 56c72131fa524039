/*
 * Renders GiftViewModel items as rows with a photo, title and description, and reports taps on two
 * areas of each row to a GiftActionListener by adapter position. createViewHolder wires the click
 * handlers once per holder, while onBindViewHolder only fills the views. A recycled holder
 * therefore keeps its handlers and reads the current position at tap time. Each handler ignores
 * further taps until DelayConfig.delay has elapsed.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class CreateEventGiftAdapter(context: Context, val callback: GiftActionListener)
    : BaseItemAdapter<GiftViewModel, Any, CreateEventGiftAdapter.GiftViewHolder>() {

    private var inflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): GiftViewHolder {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the root's layout params are resolved.
        val view = inflater.inflate(R.layout.item_create_event_gift, parent, false)
        val holder = GiftViewHolder(view)

        // Repeated clicks are ignored until the delay has passed
        holder.giftContainer.setOnClickListener(object : View.OnClickListener {

            // Each listener has its own flag, so each area of each holder has its own cooldown;
            // the flag is reset by a runnable posted to the tapped view.
            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    // adapterPosition is read at click time, not bind time, so it stays right
                    // after items move; during a pending layout it can be RecyclerView.NO_POSITION
                    // (-1).
                    callback.onDeleteClick(holder.adapterPosition)
                    v.postDelayed({ enabled = true }, DelayConfig.delay)
                }
            }
        })

        holder.deleteContainer.setOnClickListener(object : View.OnClickListener {

            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    callback.onEditClick(holder.adapterPosition)
                    v.postDelayed({ enabled = true }, DelayConfig.delay)
                }
            }
        })

        return holder
    }

    /**
     * Claims any item that is a GiftViewModel, which lets this delegate share a list of Any with
     * other item types.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is GiftViewModel
    }

    override fun onBindViewHolder(holder: GiftViewHolder, item: GiftViewModel) {
        // A null image or a null middle URL gives a null URI, which clears the picture left by a
        // recycled holder's previous item.
        holder.photo.setImageURI(item.image?.middle)
        holder.description.text = item.description
        holder.title.text = item.title
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo = itemView.findViewById<SimpleDraweeView>(R.id.sdvPhoto)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val description = itemView.findViewById<TextView>(R.id.tvDescription)
        val giftContainer = itemView.findViewById<ViewGroup>(R.id.giftContainer)
        val deleteContainer = itemView.findViewById<ViewGroup>(R.id.deleteContainer)
    }

    interface GiftActionListener {
        fun onEditClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
