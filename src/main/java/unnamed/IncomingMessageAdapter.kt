/*
 * Renders chat messages whose author is anyone other than the given userId, as one delegate of an
 * item adapter that picks it through isForViewType. Each row shows the author's photo, name
 * followed by a comma, the message text and a date label. The date label first asks
 * DateLabelFormatter for a relative form measured against the adapter's creation time. When that
 * yields null, the label falls back to an absolute time and drops the year for messages from the
 * current year.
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

class IncomingMessageAdapter(context: Context, private val userId: Int) : BaseItemAdapter<Message, Any, IncomingMessageAdapter.IncomingMessageHolder>() {
    private val shortFormat = DateTimeFormatter.ofPattern("HH:mm, dd MMM")
    private val longFormat = DateTimeFormatter.ofPattern("HH:mm, dd MMMM, yyyy")
    private val inflater: LayoutInflater
    /**
     * Captured once in init, so relative labels and the same-year check are measured from when the
     * adapter was created and do not move forward as time passes.
     */
    private val now: LocalDateTime

    init {
        this.inflater = LayoutInflater.from(context)
        this.now = LocalDateTime.now()
    }

    override fun createViewHolder(parent: ViewGroup): IncomingMessageHolder {
        return createHolder(parent)
    }

    override fun onBindViewHolder(holder: IncomingMessageHolder, item: Message) {
        this.bindMessage(holder, item)
    }

    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        // This is the exact complement of OutgoingMessageAdapter's check, so for the same userId
        // each Message matches exactly one of the two delegates.
        return item is Message && item.author.id != userId
    }

    fun createHolder(parent: ViewGroup): IncomingMessageHolder {
        val view = inflater.inflate(R.layout.item_chat_message, parent, false)
        return IncomingMessageHolder(view)
    }

    protected fun bindMessage(holder: IncomingMessageHolder, item: Message) {
        holder.photoView.setImageURI(item.author.photo?.small)
        holder.senderView.text = item.author.getFullName() + ", "
        holder.messageView.text = item.text
        val relDate = DateLabelFormatter.formatDate(item.date, now)
        if (relDate != null) {
            holder.dateView.text = relDate
        } else {
            val date = DateFormatting.parseToZone(item.date)
            // A message from the current year gets shortFormat, hour:minute then day and
            // abbreviated month; one from any other year gets longFormat, with the full month name
            // and the year appended.
            holder.dateView.text = date.format(if (date.year == now.year) shortFormat else longFormat)
        }
    }

    class IncomingMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val senderView = itemView.findViewById(R.id.tvSender) as TextView
        val messageView = itemView.findViewById(R.id.tvMessage) as TextView
        val photoView = itemView.findViewById(R.id.sdvPhoto) as SimpleDraweeView
        val dateView = itemView.findViewById(R.id.tvDate) as TextView
    }
}
