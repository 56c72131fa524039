/*
 * Binds draft events into list rows for a delegate-based adapter. isForViewType claims only
 * DraftEvent items, createViewHolder inflates a row and attaches one debounced click listener per
 * holder, and onBindViewHolder fills the holder's views on every rebind. Clicks reach the fragment
 * through ItemClickCallback.openEvent with the holder's current adapter position. Because holders
 * are recycled, every bind resets image and description visibility and text instead of only
 * setting them when present.
 */
package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.event.DraftEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.LocalDateTime

class DraftEventsAdapter(private val context: Context, val callback: ItemClickCallback)
    : BaseItemAdapter<DraftEvent, Any, DraftEventsAdapter.DraftEventViewHolder>()
{
    private val layoutInflater = LayoutInflater.from(context)
    private val photoHeight = getPhotoWidth(context)
    private val photoHeight2 = context.resources.getDimensionPixelSize(R.dimen.events_item_photo_height)
    private val userPhotoSize = context.resources.getDimensionPixelSize(R.dimen.events_item_user_photo_size)
    /**
     * Captured once when the adapter is built, so every row's date is formatted against this same
     * reference instant rather than the time of binding.
     */
    private val creationTime = LocalDateTime.now()

    override fun isForViewType(item: Any, items: MutableList<out Any>, position: Int): Boolean {
        return item is DraftEvent
    }

    override fun createViewHolder(parent: ViewGroup): DraftEventViewHolder {
        val view = layoutInflater.inflate(R.layout.item_event, parent, false);
        return DraftEventViewHolder(view).apply {
            // The listener reads holder.adapterPosition at click time, so one listener per holder
            // stays correct after the holder is rebound to other items.
            itemView.setOnClickListener(ClickDebounceListener(DelayConfig.delay, this, this@DraftEventsAdapter))
        }
    }

    override fun onBindViewHolder(holder: DraftEventViewHolder, item: DraftEvent) = with(holder) {
        avatar.loadUrlResized(item.recipient?.photo?.large, userPhotoSize, userPhotoSize)

        userName.text = item.recipient?.getFullName()

        date.text = DateFormatting.formatDate(item.creationDate, creationTime)

        title.text = item.title

        if (item.image == null) {
            // The cast selects the String overload of setImageURI; clearing here drops an image
            // left over from the item this recycled holder showed before.
            image.setImageURI(null as String?)
            image.visibility = View.GONE
        } else {
            image.loadUrlResized(item.image.large, photoHeight, photoHeight2)
            image.visibility = View.VISIBLE
        }

        status.text = context.getString(R.string.event_status_draft)
        // SRC_IN keeps the background's shape and replaces its color with orange; the safe call
        // skips tinting when the view has no background.
        status.backgroundDrawable?.setColorFilter(ContextCompat.getColor(context, R.color.orange), PorterDuff.Mode.SRC_IN)

        if (item.description == null) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
        }
        // Set even when null so a recycled row does not keep the previous item's description text.
        description.text = item.description
    }

    class DraftEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val userName: TextView = itemView.findViewById(R.id.tvUserName)
        val date: TextView = itemView.findViewById(R.id.tvDate)
        val status: TextView = itemView.findViewById(R.id.tvStatus)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val image: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
        val description: TextView = itemView.findViewById(R.id.tvDescription)
        val overlay: View = itemView.findViewById(R.id.vOverlay)
    }

    interface ItemClickCallback {
        fun openEvent(position: Int)
    }
}
