/*
 * Renders gift items that report themselves as drafts into list rows, as one delegate of an item
 * adapter whose base class picks it through isForViewType. Each row shows a photo, a title and an
 * optional description. Row taps and menu taps go to the DraftGiftListener given at construction,
 * along with the holder's current adapter position. Listeners are attached once when a holder is
 * created, not on each bind, so they read the position at tap time instead of keeping a stale one.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class DraftGiftAdapter(private val context: Context, val callback: DraftGiftListener) : BaseItemAdapter<GiftViewModel, Any, DraftGiftAdapter.DraftGiftHolder>() {
    private val incognitoTitle: String
    private val userId: Int
    private val inflater: LayoutInflater

    interface DraftGiftListener {
        fun onMenuClick(view: View, position: Int)
        fun onGiftClick(position: Int)
    }

    init {
        this.inflater = LayoutInflater.from(context)
        this.incognitoTitle = context.getString(R.string.event_gifts_gift_incognito)
        // Reads the current user when the adapter is built; the !! throws if there is no current
        // user, so the adapter can only be created while one exists.
        this.userId = AuthManager.getCurrentUser()!!.id
    }

    override fun createViewHolder(parent: ViewGroup): DraftGiftHolder {
        return createHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        return item is GiftViewModel && item.isDraft()
    }

    fun createHolder(parent: ViewGroup): DraftGiftHolder {
        val view = inflater.inflate(R.layout.item_draft_event_gift, parent, false)
        val holder = DraftGiftHolder(view)


        holder.itemView.setOnClickListener {
            callback.onGiftClick(holder.adapterPosition)
        }

        // Read once per holder, so each menu listener keeps the delay that was in effect when its
        // row was created.
        val menuDelay = DelayConfig.delay
        // Ignores further taps on the menu until the delay has passed
        holder.menuView.setOnClickListener(object : View.OnClickListener {
            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    callback.onMenuClick(holder.menuView, holder.adapterPosition)
                    // Re-enabling is posted to the tapped view after menuDelay milliseconds; taps
                    // that arrive before then do nothing.
                    v.postDelayed({ enabled = true }, menuDelay)
                }
            }
        })

        return holder
    }

    protected override fun onBindViewHolder(holder: DraftGiftHolder, item: GiftViewModel) {
        holder.photoView.setImageURI(item.image?.middle)
        holder.titleView.text = item.title

        updateDescription(holder, item)
    }

    private fun updateDescription(holder: DraftGiftHolder, item: GiftViewModel) {
        holder.descriptionView.text = item.description
        // GONE rather than INVISIBLE, so a gift without a description collapses the row instead of
        // leaving a blank gap.
        holder.descriptionView.visibility = if (item.description != null) View.VISIBLE else View.GONE
    }

    class DraftGiftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView = itemView.findViewById(R.id.sdvGiftPhoto) as SimpleDraweeView
        val titleView = itemView.findViewById(R.id.tvTitle) as TextView
        val descriptionView = itemView.findViewById(R.id.tvDescription) as TextView
        val menuView = itemView.findViewById(R.id.ivMenu) as ImageView
    }
}
