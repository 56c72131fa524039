/*
 * Renders the money contribution rows of an event's gift list, matched by the MONEY_GIFT type.
 * Each bind builds a one-line title from the contributor's name, a gendered phrase and the
 * formatted amount, with the amount set in a medium Roboto font. The phrase differs for direct
 * chip-in events. The bind then fills the description and the remove button. The button appears
 * only for the current user's own contribution in an open event and forwards the holder position
 * to MoneyGiftCallback.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.GiftType
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.users.Gender
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class MoneyGiftDelegate(context: Context, val callback: MoneyGiftCallback,var event: Event?) : BaseItemAdapter<GiftViewModel, Any, MoneyGiftDelegate.MoneyGiftViewHolder>() {
    private val inflater: LayoutInflater

    /**
     * The font is loaded from assets on the first bind and reused by every later row.
     */
    private val robotoMedium by lazy {
        Typeface.createFromAsset(context.assets, "fonts/Roboto-Medium.ttf")
    }

    private val presentedMaleText : String
    private val presentedFemaleText : String
    private val presentedDirectlyMaleText : String
    private val presentedDirectlyFemaleText : String

    init {
        inflater = LayoutInflater.from(context)
        // All four gendered phrases are read from resources once, so binds do no resource lookups
        // for them.
        presentedMaleText = context.getString(R.string.event_gifts_gift_presented_male)
        presentedFemaleText = context.getString(R.string.event_gifts_gift_presented_female)
        presentedDirectlyMaleText = context.getString(R.string.event_gifts_gift_presented_directly_male)
        presentedDirectlyFemaleText = context.getString(R.string.event_gifts_gift_presented_directly_female)
    }

    interface MoneyGiftCallback {
        fun onRemoveClick(view: View, position: Int)
    }


    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is GiftViewModel && item.type === GiftType.MONEY_GIFT
    }

    fun inflateHolder(parent: ViewGroup): MoneyGiftViewHolder {
        return MoneyGiftViewHolder(inflater.inflate(R.layout.item_event_money_gift, parent, false))
    }

    override fun onBindViewHolder(holder: MoneyGiftViewHolder, item: GiftViewModel) {
        // A view model whose gift is null throws at this assertion.
        val gift = item.gift!!

        bindRemoveButton(holder, gift)

        holder.photo.setImageURI(gift.user?.photo?.middle)

        // The name falls back from first name to last name to the not_specified string. An empty
        // first name still wins, because only null falls through.
        val userName = gift.user?.firstName ?:gift.user?.lastName ?:
                holder.itemView.context.getString(R.string.not_specified)
        val gender = gift.user?.gender
        // Only FEMALE selects the female phrase, so male, unknown or null gender all use the male
        // one.
        val presentedTo = if (gender === Gender.FEMALE) 1 else 0

        // Direct chip-in events use the "directly" variants and other events use the plain ones;
        // each pair is split by presentedTo.
        val textPresented = if(event!! .isDirectChipIn)
            (if (presentedTo == 0) presentedDirectlyMaleText else presentedDirectlyFemaleText)
        else
            (if (presentedTo == 0) presentedMaleText else presentedFemaleText)
        // This throws unless both currency and price are set.
        val priceText = item.currency?.format(item.price!!)!!

        val title = SpannableString(userName + " " + textPresented + " " + priceText)
        val typefaceSpan = CustomTypefaceSpan(robotoMedium)
        // The span runs from where priceText is first found to the end of the title. Example: in a
        // 20-character title ending with a 5-character price, the medium font covers indices 15 to
        // 20.
        title.setSpan(typefaceSpan, title.indexOf(priceText), title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.title.text = title

        bindDescription(holder, gift)
    }

    private fun bindRemoveButton(holder: MoneyGiftViewHolder, gift: Gift) {
        // The button requires the contribution's user id to equal the signed-in user's id, and the
        // event must not be completed, archived or canceled.
        if (event != null &&
                gift.user?.id == AuthManager.getCurrentUser()?.id &&
                !event!!.isCompleted &&
                event!!.status !== EventStatus.ARCHIVED &&
                event!!.status !== EventStatus.CANCELED) {

            holder.removeButton.visibility = View.VISIBLE
            // The listener is rebound on every bind and reads adapterPosition at click time, so it
            // reports the row's current position.
            holder.removeButton.setOnClickListener { view -> callback.onRemoveClick(view,holder.adapterPosition) }
        } else {
            holder.removeButton.visibility = View.GONE
            // Clearing the listener stops a recycled holder from firing the callback for a row
            // that is not removable.
            holder.removeButton.setOnClickListener(null)
        }

    }

    private fun bindDescription(holder: MoneyGiftViewHolder, gift: Gift) {
        // Setting the text even when it is null clears leftover text from a recycled holder.
        holder.description.text = gift.description
        if (gift.description != null) {
            holder.description.visibility = View.VISIBLE
        } else {
            holder.description.visibility = View.GONE
        }
    }

    /**
     * Child views are looked up once per holder. A cast throws if the money gift layout lacks an
     * id or uses another view type.
     */
    class MoneyGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: SimpleDraweeView = itemView.findViewById(R.id.sdvUserPhoto) as SimpleDraweeView
        val title: TextView = itemView.findViewById(R.id.tvTitle) as TextView
        val description: TextView = itemView.findViewById(R.id.tvDescription) as TextView
        val removeButton: ImageView = itemView.findViewById(R.id.ivRemoveMoneyGift) as ImageView
    }
}
