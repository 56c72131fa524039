/*
 * Renders the Transaction items of a mixed list as rows showing a date, a signed and coloured
 * amount, and an info line. BaseItemAdapter asks isForViewType to claim only Transaction items,
 * createViewHolder to inflate item_transaction, and onBindViewHolder to fill the three TextViews
 * held by TransactionViewHolder.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.paypal.Transaction
import biz.cylevik.gifteka.models.paypal.TransactionDirection
import biz.cylevik.gifteka.models.paypal.TransactionState
import com.gifteka.R
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class TransactionAdapter(private val context: Context) : BaseItemAdapter<Transaction, Any, TransactionAdapter.TransactionViewHolder>() {
    companion object {
        /**
         * Localized pattern with long date style and short time style, built once and shared by
         * every adapter instance.
         */
        private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Cancelled transactions use black with no sign, outgoing ones red, and all others green.
     */
    private val neutralColor: Int = Color.BLACK
    private val debitColor: Int = Color.RED
    private val creditColor: Int = Color.GREEN

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Transaction
    }

    fun inflateViewHolder(parent: ViewGroup): TransactionAdapter.TransactionViewHolder {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val v = inflater.inflate(R.layout.item_transaction, parent, false)
        return TransactionViewHolder(v)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, item: Transaction) {
        holder.dateView.text = DateFormatting.parseToZone(item.transactionDate).format(dateFormatter)
        // color is a val assigned exactly once in each branch; amountFormatted is a var because
        // the sign is prepended after formatting.
        var amountFormatted: String
        val color: Int
        // Outgoing transfers show the source amount as a debit, all others the destination amount as a credit
        when (item.direction) {
            // For example, a non-cancelled USER_TO_EVENT whose currency formats sourceAmount as
            // "10.00" shows "-10.00" in red, while the same transaction when cancelled shows
            // "10.00" in black.
            TransactionDirection.USER_TO_EVENT, TransactionDirection.USER_TO_PAYMENT_SYSTEM -> {
                amountFormatted = item.sourceCurrency.format(item.sourceAmount)
                if (item.state == TransactionState.CANCELLED) {
                    color = neutralColor
                } else {
                    amountFormatted = "-" + amountFormatted
                    color = debitColor
                }
            }
            else -> {
                // Any direction not listed above lands here and shows the destination currency and
                // amount.
                amountFormatted = item.destinationCurrency.format(item.destinationAmount)
                if (item.state == TransactionState.CANCELLED) {
                    color = neutralColor
                } else {
                    amountFormatted = "+" + amountFormatted
                    color = creditColor
                }
            }
        }
        holder.amountView.text = amountFormatted
        holder.amountView.setTextColorRes(color)
        // Fills the transaction_item_info format with the state's label, the transaction id and
        // the direction text, in that order.
        holder.infoView.text = context.getString(
                R.string.transaction_item_info,
                context.getString(item.state.stringResId),
                item.id,
                item.createDirectionText()
        )
    }

    class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = view.findViewById(R.id.tvDate)
        val amountView: TextView = view.findViewById(R.id.tvAmount)
        val infoView: TextView = view.findViewById(R.id.tvInfo)
    }
}
