/*
 * Renders chat messages whose author id equals the given userId, using the own-message layout, as
 * one delegate of an item adapter. Rows show only the photo, text and date, with no sender name.
 * Date labels follow the same two-step rule as incoming messages: a relative label from
 * DateLabelFormatter against the adapter's creation time, or otherwise an absolute time whose
 * format depends on whether the year matches.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.models.Message

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class OutgoingMessageAdapter(context: Context, private val userId: Int) : BaseItemAdapter<Message, Any, OutgoingMessageAdapter.OutgoingMessageHolder>() {
    private val shortFormat = DateTimeFormatter.ofPattern("HH:mm, dd MMM")
    private val longFormat = DateTimeFormatter.ofPattern("HH:mm, dd MMMM, yyyy")
    private val inflater: LayoutInflater
    /**
     * Fixed in init, so every row's label and year comparison uses the adapter's creation time.
     */
    private val now: LocalDateTime

    init {
        this.inflater = LayoutInflater.from(context)
        this.now = LocalDateTime.now()
    }

    override fun createViewHolder(parent: ViewGroup): OutgoingMessageHolder {
        return createHolder(parent)
    }

    override fun onBindViewHolder(holder: OutgoingMessageHolder, item: Message) {
        this.bindMessage(holder, item)
    }

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        // Matches exactly the messages IncomingMessageAdapter rejects for the same userId.
        return item is Message && item.author.id == userId
    }

    fun createHolder(parent: ViewGroup): OutgoingMessageHolder {
        val view = inflater.inflate(R.layout.item_chat_my_message, parent, false)
        return OutgoingMessageHolder(view)
    }

    protected fun bindMessage(holder: OutgoingMessageHolder, item: Message) {
        holder.photoView.setImageURI(item.author.photo?.small)
        holder.messageView.text = item.text

        // Unlike the incoming adapter, this call passes true as a third argument to formatDate.
        val relDate = DateLabelFormatter.formatDate(item.date, now, true)
        if (relDate != null) {
            holder.dateView.text = relDate
        } else {
            val date = DateFormatting.parseToZone(item.date)
            // The current year selects shortFormat, hour:minute with day and abbreviated month;
            // any other year selects longFormat, with the full month name plus the year.
            holder.dateView.text = date.format(if (date.year == now.year) shortFormat else longFormat)
        }
    }

    class OutgoingMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageView = itemView.findViewById(R.id.tvMessage) as TextView
        val photoView = itemView.findViewById(R.id.sdvPhoto) as SimpleDraweeView
        val dateView = itemView.findViewById(R.id.tvDate) as TextView
    }
}
