/*
 * Shows a balance screen with an overall total in one currency, a list of per-currency balances
 * and a list of transactions. The intent carries the screen currency and an optional precomputed
 * total. loadBalance uses that total to choose which presenter request to send, and the presenter
 * answers through showOverview and showConvertedBalance. A popup menu, opened from the header
 * button or from a balance row, starts the charge or withdrawal screen under request code 111 or
 * 222. onActivityResult then edits the matching row, asks for a new converted total and shows a
 * dialog once the activity is resumed.
 */
package biz.cylevik.gifteka.ui.settings.paypal.balance

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.gifteka.R
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.paypal.Transaction
import biz.cylevik.gifteka.models.paypal.WithdrawMoney
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.settings.paypal.charge.ChargeMoneyActivity
import biz.cylevik.gifteka.ui.settings.paypal.withdrawal.WithdrawalActivity
import android.support.v7.app.AlertDialog
import unnamed.AuthManager
import unnamed.BalanceAdapter
import unnamed.BalanceOverviewPresenter
import unnamed.BaseListAdapter
import unnamed.DelayConfig
import unnamed.InsetDividerDecoration
import unnamed.LoadStateHost
import unnamed.TransactionAdapter
import unnamed.ViewStateSwitcher
import unnamed.dpToPx
import unnamed.formatDecimal

class BalanceActivity : BaseActivity(), LoadStateHost, BalanceAdapter.BalanceCallback, BalanceOverviewPresenter.BalanceView {


    companion object {

        /**
         * Intent extra key for the screen currency; createIntent always writes it, and onCreate
         * casts it without a check.
         */
        private val currencyExtraKey = "EXTRA_IN_CURRENCY"

        /**
         * Intent extra key for the optional total; whether this key is present decides the branch
         * in loadBalance.
         */
        private val commonBalanceExtraKey = "EXTRA_IN_COMMON_BALANCE"

        /**
         * Uses Currency.DEFAULT_CURRENCY when there is no current user or the user has no default
         * currency. It passes no total, so the screen fetches the full overview.
         */
        fun createDefaultIntent(context: Context) : Intent {
            val defaultCurrency = AuthManager.getCurrentUser()?.defaultCurrency ?: Currency.DEFAULT_CURRENCY
            return createIntent(context, defaultCurrency, null)
        }

        /**
         * The total is written only when it is not null, so hasExtra in loadBalance works as a
         * presence test.
         */
        fun createIntent(context: Context, currency: Currency, commonBalance: Double?) : Intent {
            return Intent(context, BalanceActivity::class.java).apply {
                putExtra(currencyExtraKey, currency)
                commonBalance?.let { putExtra(commonBalanceExtraKey, it) }
            }
        }
    }


    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    private lateinit var vgRoot: ViewGroup

    /**
     * Returns the root layout as the view that the LoadStateHost state switching shows for
     * content.
     */
    override val mainView: View
        get() = vgRoot

    override lateinit var tvErrorMessage: TextView

    private lateinit var rvItems: RecyclerView

    private lateinit var tvCurrencyType: TextView

    private lateinit var tvBalance: TextView

    private lateinit var ivMenu: ImageView

    private lateinit var rvTransactions: RecyclerView

    private lateinit var presenter: BalanceOverviewPresenter

    private lateinit var balancesAdapter: BaseListAdapter<Any>

    private lateinit var transactionsAdapter: BaseListAdapter<Any>

    /**
     * Read once in onCreate. It sets the header symbol, the currency of converted-total requests
     * and the default menu currency.
     */
    private lateinit var currency: Currency

    /**
     * Rebuilt by showPopupMenu on every open, so it always holds the menu for the most recent tap;
     * it is unset until the first open.
     */
    private lateinit var balancePopupMenu: PopupMenu

    /**
     * Retrying repeats the same branch as the first load, because the intent extras do not change.
     */
    override fun onRetry() {
        loadBalance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_balances)

        vgRoot = findViewById(R.id.vgRoot)
        rvItems = findViewById(R.id.rvItems)
        tvCurrencyType = findViewById(R.id.tvCurrencyType)
        tvBalance = findViewById(R.id.tvBalance)
        ivMenu = findViewById(R.id.ivMenu)
        rvTransactions = findViewById(R.id.rvTransactions)

        presenter = BalanceOverviewPresenter(this)

        showDefaultState()
        bindLoadAndError(this)
        switchToLoad(false)

        // Throws if the extra is missing or is not a Currency; intents built by createIntent
        // always carry it.
        currency = intent.getSerializableExtra(currencyExtraKey) as Currency

        tvCurrencyType.text = getString(R.string.settings_balance_common)

        setupBalancesList()
        setupTransactionsList()
        setupMenuButton()

        // Runs after both adapters exist, because presenter callbacks write into the lateinit
        // adapters and would throw before they are set.
        loadBalance()

        assignScreenName(getString(R.string.analytics_screen_settings_balances))
    }

    /**
     * With a total in the intent, for example 12.5, the header shows it at once and only the lists
     * are fetched. Without one, loadOverview(currency) fetches the total as well.
     */
    private fun loadBalance() {
        if (intent.hasExtra(commonBalanceExtraKey)) {
            showBalance(intent.getDoubleExtra(commonBalanceExtraKey, 0.0))
            presenter.loadBalancesAndTransactions()
        } else {
            presenter.loadOverview(currency)
        }
    }

    private fun setupMenuButton() {
        ivMenu.setOnClickListener(MenuClickListener(DelayConfig.delay, this))
    }

    // Ignores further clicks until the delay has passed
    private class MenuClickListener(private val delay: Long,
                                    private val activity: BalanceActivity) : View.OnClickListener {

        /**
         * Cleared on the first click and set again by a delayed post on the clicked view, so
         * repeated taps within the delay open one menu.
         */
        private var clickEnabled: Boolean = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false
                // The header button offers charge and withdrawal in the screen currency; rows
                // offer them in their own currency through onMenuClick.
                activity.showPopupMenu(v, activity.currency)
                activity.balancePopupMenu.show()

                v.postDelayed({
                    clickEnabled = true
                }, delay)
            }

        }

    }

    private fun showBalance(balance: Double) {
        // The header text is the balance passed through formatDecimal(2), followed by the symbol
        // of the screen currency, not the currency of any row.
        tvBalance.text = "${balance.formatDecimal(2)} ${currency.symbol}"
    }

    private fun setupBalancesList() {
        rvItems.layoutManager = LinearLayoutManager(this@BalanceActivity)
        balancesAdapter = BaseListAdapter()
        balancesAdapter.delegatesManager.addDelegate(
                BalanceAdapter(this, this))
        rvItems.adapter = balancesAdapter
        rvTransactions.isNestedScrollingEnabled = false
    }

    private fun setupTransactionsList() {
        rvTransactions.layoutManager = LinearLayoutManager(this@BalanceActivity)
        transactionsAdapter = BaseListAdapter()
        transactionsAdapter.delegatesManager.addDelegate(
                TransactionAdapter(this))
        rvTransactions.adapter = transactionsAdapter
        // Draws a 0.5dp divider in the divider colour, inset 16dp from the left edge.
        rvTransactions.addItemDecoration(
                InsetDividerDecoration(
                        ContextCompat.getColor(this, R.color.line_divider_color),
                        0.5f.dpToPx(),
                        Rect(16f.dpToPx(), 0, 0, 0)))
        rvTransactions.isNestedScrollingEnabled = false
    }

    /**
     * A null total leaves the header unchanged, as when the total came from the intent and only
     * the lists were requested.
     */
    override fun showOverview(commonBalance: Double?,
                              balances: List<Balance>,
                              transactions: List<Transaction>) {
        switchToMain()
        commonBalance?.let { showConvertedBalance(it) }
        showBalances(balances)
        showTransactions(transactions)
    }

    private fun showTransactions(transactions: List<Transaction>) {
        transactionsAdapter.setItems(transactions)
    }

    /**
     * Posts the new total with the screen currency on MainApp.bus so subscribers can update, then
     * shows it in the header.
     */
    override fun showConvertedBalance(balance: Double) {

        MainApp.bus.post(SettingsActivity.BalanceUpdate(balance, currency))

        showBalance(balance)
    }

    private fun showBalances(balances: List<Balance>) {
        balancesAdapter.setItems(balances)
    }

    /**
     * Assumes the tapped item is a Balance, because setupBalancesList registers only
     * BalanceAdapter and updateBalanceAmount casts the same way.
     */
    override fun onMenuClick(position: Int, v: View) {
        val balance = balancesAdapter.getItem(position) as Balance
        showPopupMenu(v, balance.currency)
        balancePopupMenu.show()
    }

    /**
     * The currency parameter shadows the field, so the started screen gets the id of the tapped
     * row's currency or the screen currency. Codes 111 and 222 must match the branches in
     * onActivityResult.
     */
    private fun showPopupMenu(v: View, currency: Currency) {
        balancePopupMenu = PopupMenu(this, v)
        balancePopupMenu.inflate(R.menu.balance_popup_menu)
        balancePopupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return when(item.itemId) {
                    R.id.menu_charge_money -> {
                        startActivityForResult(
                                ChargeMoneyActivity.newIntent(this@BalanceActivity, currency.id), 111)
                        true
                    }
                    R.id.menu_withdrawal -> {
                        startActivityForResult(
                                WithdrawalActivity.createIntent(this@BalanceActivity, currency.id), 222)
                        true
                    }
                    else -> false
                }
            }
        })
    }

    private fun updateBalanceAmount(currency: Currency, amount: Double, increase: Boolean) {
        // Every list item is cast to Balance. When no balance for this currency is present,
        // nothing is changed. The item is changed in place and then rebound at its position.
        val balancePosition = balancesAdapter.items.indexOfFirst{ (it as Balance).currency == currency }
        if (balancePosition < 0) return
        val balance = balancesAdapter.getItem(balancePosition) as Balance
        // A charge passes true and a withdrawal passes false. For example, a row holding 20.0
        // after a withdrawal of 5 becomes 15.0 before it is rebound.
        if (increase) {
            balance.amount = balance.amount + amount
        } else {
            balance.amount = balance.amount - amount
        }

        balancesAdapter.updateItem(balance, balancePosition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, and no dialog is shown.
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                111 -> {
                    // A missing payment parcel ends handling silently.
                    val payment = data?.getParcelableExtra<ApprovePayment>(ChargeMoneyActivity.extraOutPaymentKey)
                            ?: return

                    // Only completed == true gives the detailed message; false and null both give
                    // the not-completed text.
                    val message =
                            if (payment.completed == true) {
                                // The non-null assertions throw if a completed payment lacks
                                // currency, amount or fee.
                                getString(R.string.charge_money_dialog_success_message, payment.currency!!.format(payment.amount!!), payment.currency.format(payment.fee!!)) +
                                        getString(R.string.charge_money_dialog_success_message_transaction_completed)
                            } else {
                                getString(R.string.charge_money_dialog_success_message_transaction_not_completed)
                            }

                    // The row for the payment's currency is raised locally. The total is then
                    // requested again in the screen currency, because the row currency can differ
                    // from it.
                    if (payment.completed == true) {
                        updateBalanceAmount(payment.currency!!, payment.amount!!.toDouble(), true)
                        presenter.loadConvertedBalance(currency)
                    }

                    // onActivityResult runs before onResume, so the dialog is deferred until the
                    // activity is resumed.
                    runWhenResumed {
                        AlertDialog.Builder(this@BalanceActivity)
                                .setTitle(R.string.charge_money_dialog_success_title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNeutralButton(R.string.charge_money_dialog_action_refund, object: DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        // Asks the presenter to refund this payment by its id; the
                                        // presenter reports the result through showRefund.
                                        presenter.refund(payment.paymentId)
                                        trackAction(getString(R.string.analytics_action_payments_refund_money))
                                    }
                                })
                                .show()
                    }
                }
                222 -> {
                    val withdraw = data?.getParcelableExtra<WithdrawMoney>(WithdrawalActivity.getResultExtraKey())
                            ?: return

                    val message =
                            if (withdraw.completed == true) {
                                getString(R.string.withdrawal_dialog_success_message, withdraw.currency!!.format(withdraw.amount!!), withdraw.currency.format(withdraw.fee!!)) +
                                        getString(R.string.withdrawal_dialog_success_message_transaction_completed)
                            } else {
                                getString(R.string.withdrawal_dialog_success_message_transaction_not_completed)
                            }

                    if (withdraw.completed == true) {
                        // Here the converted total is requested before the row is lowered, the
                        // opposite order from the charge branch; each step stands alone.
                        presenter.loadConvertedBalance(currency)
                        updateBalanceAmount(withdraw.currency!!, withdraw.amount!!.toDouble(), false)
                    }

                    // Withdrawals get an OK button only, without the refund action that charges
                    // offer.
                    runWhenResumed {
                        AlertDialog.Builder(this@BalanceActivity)
                                .setTitle(R.string.withdrawal_dialog_success_title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                    }
                }
            }
        }
    }

    override fun showRefund(result: RefundMoney) {

    }

}
