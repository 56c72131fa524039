/*
 * Shows balance rows in a RecyclerView list. The adapter claims Balance items, inflates the
 * item_balance row, and fills in its currency label and amount text on each bind. Each bind also
 * attaches a fresh menu click listener. That listener forwards the row's current adapter position
 * and the tapped view to the BalanceCallback, then ignores further taps for DelayConfig.delay
 * milliseconds.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.paypal.Balance
import com.gifteka.R

class BalanceAdapter(private val context: Context, val callback: BalanceCallback) : BaseItemAdapter<Balance, Any, BalanceAdapter.BalanceViewHolder>() {

    /**
     * Returns true only for Balance instances; the position and the rest of the list are not
     * consulted.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Balance
    }

    interface BalanceCallback {
        fun onMenuClick(position: Int, view: View)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(parent)
    }

    fun inflateHolder(parent: ViewGroup): BalanceViewHolder {
        val view = inflater.inflate(R.layout.item_balance, parent, false)
        return BalanceViewHolder(view)
    }

    override fun onBindViewHolder(holder: BalanceViewHolder, item: Balance) {
        // The label is the payment system followed by the currency's string form in parentheses.
        holder.currencyTypeView.text = "${item.paymentSystem} (${item.currency})"
        holder.balanceView.text = "${item.amount.formatDecimal(2)} ${item.currency.symbol}"
        holder.menuView.setOnClickListener(BalanceMenuClickListener(DelayConfig.delay, holder, this, item))
    }

    class BalanceViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val currencyTypeView: TextView = itemView.findViewById(R.id.tvCurrencyType)
        val balanceView: TextView = itemView.findViewById(R.id.tvBalance)
        val menuView: ImageView = itemView.findViewById(R.id.ivMenu)
    }

    /**
     * Tap guard: the first tap sets clickable to false, and a Runnable posted to the clicked view
     * sets it back after time milliseconds, so taps in between do nothing.
     */
    class BalanceMenuClickListener(private val time: Long, private val holder: BalanceAdapter.BalanceViewHolder, private val adapter: BalanceAdapter, private val balance: Balance) : View.OnClickListener {
        private var clickable: Boolean = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                adapter.callback.onMenuClick(holder.adapterPosition, view)

                view.postDelayed(object : Runnable {
                    override fun run() {
                        clickable = true
                    }
                }, time)
            }
        }
    }

}
