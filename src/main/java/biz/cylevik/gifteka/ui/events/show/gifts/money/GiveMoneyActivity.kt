/*
 * Collects a money-gift amount and message for an event and returns the resulting Gift to the
 * caller as the activity result. The launching intent fixes one of two modes. In balance mode it
 * asks GiftPaymentPresenter for the user's balances, lets the user pick one and rejects sums above
 * it before calling giveMoney. In direct chip-in mode the user picks any currency and then chooses
 * a Venmo or PayPal account before directChipIn runs. The presenter answers through showBalances,
 * showGift or showGiftWithAccount, and the selected currency and the balances map are the state
 * that the pickers, validation and submit calls all share.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.money

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.users.asUser
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.AuthManager
import unnamed.DecimalDigitsInputFilter
import unnamed.DelayConfig
import unnamed.GiftPaymentPresenter
import unnamed.LoadStateHost
import unnamed.ViewStateSwitcher
import unnamed.openUrl
import unnamed.getDrawable
import unnamed.hideKeyboard

class GiveMoneyActivity : BaseActivity(), LoadStateHost, GiftPaymentPresenter.PaymentView {

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    override lateinit var mainView: ViewGroup
    private lateinit var sendButton: Button

    private lateinit var sumTextView: EditText
    private lateinit var sumTextInputLayout: TextInputLayout

    private lateinit var descriptionView: EditText
    private lateinit var descriptionLayout: TextInputLayout

    private lateinit var currencyTypeView: TextView
    private lateinit var balanceView: TextView
    private lateinit var menuImageView: ImageView

    /**
     * Currently selected currency. onCreate sets it from the intent, applyBalance or the currency
     * picker replaces it, and submit sends it as currency.id.
     */
    private lateinit var currency: Currency
    /**
     * Reassigned with a fresh PopupMenu on every picker click, whichever picker opened it.
     */
    private lateinit var balancePopupMenu: PopupMenu

    /**
     * Read from the same extra key that createIntent fills with the event id, and defaults to 0
     * when the extra is absent.
     */
    private val eventId: Int
            by lazy { intent.getIntExtra(EXTRA_IN_USER_ID, 0) }

    private val isDirectChipIn: Boolean
            by lazy { intent.getBooleanExtra(EXTRA_IN_IS_DIRECT_CHIP_IN, false) }

    /**
     * Null when the caller passed no Venmo account, and showDirectChipInDialog offers Venmo only
     * when it is set.
     */
    private val venmoAccount
            by lazy { intent.getStringExtra(EXTRA_IN_VENMO_ACCOUNT) }

    private val payPalAccount
            by lazy { intent.getStringExtra(EXTRA_IN_PAYPAL_ACCOUNT) }

    private val presenter = GiftPaymentPresenter(this)

    /**
     * Holds at most one balance per currency. showBalances fills it, and validation and the
     * balance picker read it. In balance mode an empty map is how onRetry knows loading has not
     * yet succeeded.
     */
    private val balances = mutableMapOf<Currency, Balance>()

    /**
     * These titles are both the rows of the account dialog and the values showGiftWithAccount
     * compares against to tell Venmo from PayPal.
     */
    private val venmoTitle by lazy { getString(R.string.event_gifts_give_money_venmo) }
    private val paypalTitle by lazy { getString(R.string.event_gifts_give_money_paypal) }

    val view: View
        get() = mainView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_money)
        val toolbar = toolbar!!
        val drawable = getDrawable(R.drawable.ic_clear, this)
        drawable.setColorFilter(
            ContextCompat.getColor(this, R.color.indigo),
            PorterDuff.Mode.SRC_IN
        )
        toolbar.navigationIcon = drawable

        // The intent must carry a currency id that Currency.parse accepts, otherwise the non-null
        // assertion throws and the screen cannot open.
        currency = Currency.parse(intent.getIntExtra(EXTRA_IN_EVENT_CURRENCY, 0))!!

        mainView = findViewById(R.id.vgRoot)

        sendButton = findViewById(R.id.btnAdd)

        sumTextView = findViewById(R.id.etSum)
        sumTextInputLayout = findViewById(R.id.tilSum)
        updateSumHint(currency)

        descriptionView = findViewById(R.id.etDescription)
        descriptionLayout = findViewById(R.id.tilDescription)

        currencyTypeView = findViewById(R.id.tvCurrencyType)
        balanceView = findViewById(R.id.tvBalance)

        menuImageView = findViewById(R.id.ivMenu)
        // Hidden by default. Direct chip-in shows it at once, while balance mode waits until
        // showBalances receives at least one balance.
        menuImageView.visibility = View.GONE

        // Assigning the array replaces any input filters declared for the field in the layout.
        sumTextView.filters = arrayOf(DecimalDigitsInputFilter(2))

        showDefaultState()
        bindLoadAndError(this)

        if (isDirectChipIn) {
            menuImageView.visibility = View.VISIBLE
            updateCurrencyLabel()
            menuImageView.setOnClickListener(CurrencyPickerClickListener(DelayConfig.delay, this))
            descriptionLayout.hint = this.getString(R.string.event_gifts_give_money_send_a_message)
        } else {
            // Shows the loading state immediately and without animation while balances are
            // fetched, and showBalances later switches back to the form.
            switchToLoad(animated = false)
            presenter.loadBalances()
            menuImageView.setOnClickListener(BalancePickerClickListener(DelayConfig.delay, this))
            descriptionLayout.hint = this.getString(R.string.event_gifts_give_money_description)
        }

        sendButton.setOnClickListener(SendClickListener(DelayConfig.delay, this))

        assignScreenName(getString(R.string.analytics_screen_money_gift))
    }

    /**
     * In the balance mode with no balances loaded yet, this requests them again; otherwise it
     * returns to the form.
     */
    override fun onRetry() {
        if (!isDirectChipIn && balances.isEmpty()) {
            switchToLoad()
            presenter.loadBalances()
            return
        }
        switchToMain()
    }

    override fun showBalances(balances: List<Balance>) {
        // Merges into the map by currency, so a later entry overwrites an earlier one of the same
        // currency, and balances from earlier calls are kept.
        balances.forEach { this@GiveMoneyActivity.balances[it.currency] = it }
        (this.balances[currency] ?: balances.firstOrNull())?.let { applyBalance(it) }

        if (balances.isNotEmpty()) {
            menuImageView.visibility = View.VISIBLE
        }

        switchToMain()
    }

    /**
     * Moves the whole form to one balance, so the selected currency, the label and amount text and
     * the sum hint all follow it.
     */
    private fun applyBalance(balance: Balance) {
        this.currency = balance.currency

        showBalanceInfo(balance)
        updateSumHint(balance.currency)
    }

    private fun updateSumHint(currency: Currency) {
        // Balance mode puts the currency symbol into the hint, while chip-in mode uses a fixed
        // hint.
        sumTextInputLayout.hint = if (!isDirectChipIn) this.getString(R.string.event_gifts_give_money_sum, currency.symbol)
        else this.getString(R.string.event_gifts_give_money_sum_chip_in)
    }

    private fun updateCurrencyLabel() {
        currencyTypeView.text = "(${currency.name})"
    }

    private fun showBalanceInfo(balance: Balance) {
        currencyTypeView.text = "${balance.paymentSystem} (${balance.currency.name})"
        balanceView.text = balance.currency.format(balance.amount)
    }

    /**
     * Adds one menu item per stored balance, each bound to its own balance, so choosing an item
     * calls applyBalance with it.
     */
    private fun showBalancePicker(view: View) {
        balancePopupMenu = PopupMenu(this, view)

        balances.values.forEach {
            val title = "${it.paymentSystem} (${it.currency.name}) - ${it.currency.format(it.amount)}"
            balancePopupMenu.menu.add(title).setOnMenuItemClickListener(
                BalanceItemClickListener(
                    it,
                    this
                )
            )
        }

        balancePopupMenu.show()
    }

    /**
     * Lists every Currency value. Picking one updates only the currency, hint and label, and no
     * balance amount is shown.
     */
    private fun showCurrencyPicker(view: View) {
        balancePopupMenu = PopupMenu(this, view)

        Currency.values().forEach {
            val title = "(${it})"
            balancePopupMenu.menu.add(title).setOnMenuItemClickListener(
                CurrencyItemClickListener(
                    it,
                    this
                )
            )
        }

        balancePopupMenu.show()
    }

    /**
     * Checks run in order: empty, then unparsable, then over the balance in balance mode only. The
     * first failure shows its error and stops without contacting the presenter.
     */
    private fun submitSum() {
        if (TextUtils.isEmpty(sumTextView.text)) {
            showSumError(R.string.event_gifts_give_money_no_sum_error)
            return
        }

        val sum = if (TextUtils.isEmpty(sumTextView.text)) 0.0
        else try {
            // Text that is not a valid number, such as a lone ".", throws here and is reported as
            // an incorrect value.
            sumTextView.text.toString().toDouble()
        } catch (e: NumberFormatException) {
            showSumError(R.string.event_gifts_give_money_incorrect_value)
            return
        }

        if (!isDirectChipIn) {
            val balance = balances[currency]
            // With no balance for the selected currency the limit is 0.0. For example, a balance
            // of 25.0 with a sum of 30 gives insufficient funds, while a sum of 25 passes.
            if (sum > (balance?.amount ?: 0.0)) {
                showSumError(R.string.event_gifts_give_money_insufficient_funds)
                return
            }
        }

        // Clears any error left by an earlier failed attempt before the request or dialog.
        sumTextInputLayout.isErrorEnabled = false

        // The presenter receives the raw text of the field, not the parsed double.
        if (isDirectChipIn) showDirectChipInDialog()
        else presenter.giveMoney(eventId, descriptionView.text.toString(), sumTextView.text.toString(), currency.id)
    }

    private fun showDirectChipInDialog() {
        val accounts = mutableListOf<String>()
        // The list order matches the adapter rows, so the clicked position indexes straight back
        // into it. With neither account set the dialog has no rows.
        if (venmoAccount != null) accounts.add(venmoTitle)
        if (payPalAccount != null) accounts.add(paypalTitle)

        val dialogView = layoutInflater.inflate(R.layout.dialog_give_money_accounts, null)
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.event_gifts_give_money_direct_payment)
            .setView(dialogView)
            .create()

        val adapter = ArrayAdapter<String>(this, R.layout.dialog_give_money_accounts_item, accounts)

        dialogView.findViewById<ListView>(R.id.lvItems).apply {
            this.adapter = adapter
            this.choiceMode = AbsListView.CHOICE_MODE_SINGLE
            // Dismisses the dialog, then passes the chosen account title to the presenter, which
            // reports back through showGiftWithAccount with that title.
            setOnItemClickListener { _, _, which, _ ->
                alertDialog.dismiss()
                presenter.directChipIn(eventId, descriptionView.text.toString(), sumTextView.text.toString(), currency.id, accounts[which])
            }
        }

        alertDialog.show()
    }

    private fun buildVenmoRedirectText(): Spannable {
        val almost = getString(R.string.event_gifts_give_money_redirect_venmo_1)
        val ready = getString(R.string.event_gifts_give_money_redirect_venmo_2)

        val color1 = ContextCompat.getColor(this, R.color.indigo)

        // Places the account between the two strings. The first occurrence of the account text is
        // coloured indigo and made bold.
        var sp = SpannableString("$almost $venmoAccount $ready")
        var st = sp.indexOf(venmoAccount)
        var en = st + venmoAccount.length

        sp.setSpan(ForegroundColorSpan(color1), st, en, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(StyleSpan(Typeface.BOLD), st, en, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return sp
    }

    override fun showGiftWithAccount(gift: Gift, accountTitle: String) {

        // If the title matches neither account, the clipboard text stays empty and no page is
        // opened, but the dialog still shows.
        var clipboardText: String = ""
        var browseFunc: () -> Unit = {}

        if (accountTitle == venmoTitle) {
            clipboardText = venmoAccount
            browseFunc = { openUrl("http://venmo.com") }
        } else if (accountTitle == paypalTitle) {
            clipboardText = payPalAccount
            browseFunc = { openUrl("https://www.paypal.com/webapps/mpp/send-money-online") }
        }

        // The choice of Venmo or PayPal wording for the dialog comes from which account was
        // copied, not from the title directly.
        val isVenmo: Boolean = clipboardText == venmoAccount

        val title = if (isVenmo) R.string.event_gifts_give_money_venmo else R.string.event_gifts_give_money_paypal

        val message: CharSequence = if (isVenmo) buildVenmoRedirectText()
        else getString(R.string.event_gifts_give_money_redirect_paypal)

        // Confirming and cancelling both run copyAccount, so either way the account is copied, the
        // site is opened and the gift is returned.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                copyAccount(gift, clipboardText, browseFunc)
            }.setOnCancelListener {
                copyAccount(gift, clipboardText, browseFunc)
            }
            .show()
    }

    /**
     * Copies the account first, then opens the site, then finishes through showGift, so the
     * account is already on the clipboard when the browser opens.
     */
    private fun copyAccount(gift: Gift, clipboardText: String, browseFunc: () -> Unit) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("account", clipboardText)
        clipboard.primaryClip = clip
        browseFunc()
        showGift(gift)
    }

    private fun showSumError(messageRes: Int) {
        sumTextInputLayout.isErrorEnabled = true
        sumTextInputLayout.error = getString(messageRes)
    }

    /**
     * Attaches the signed-in user, if any, to the gift, returns it with RESULT_OK under
     * EXTRA_OUT_MONEY_GIFT and closes the screen.
     */
    override fun showGift(gift: Gift) {
        hideKeyboard()

        val intent = Intent()
        val user = AuthManager.getCurrentUser()
        gift.user = user?.asUser()
        intent.putExtra(EXTRA_OUT_MONEY_GIFT, gift)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * Ignores repeat taps until delay milliseconds after an accepted tap, re-enabling itself with
     * a runnable posted on the clicked view, so a quick double tap submits only once.
     */
    private class SendClickListener(val delay: Long, val activity: GiveMoneyActivity) :
        View.OnClickListener {
        var canClick = true
        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                activity.submitSum()
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }

    private class BalanceItemClickListener(
        private val balance: Balance,
        private val activity: GiveMoneyActivity
    ) : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            activity.applyBalance(balance)
            // Returning true marks the menu click as handled.
            return true
        }
    }

    private class CurrencyItemClickListener(
        private val currency: Currency,
        private val activity: GiveMoneyActivity
    ) : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            activity.currency = currency
            activity.updateSumHint(currency)
            activity.updateCurrencyLabel()
            return true
        }
    }

    /**
     * Uses the same tap throttle as SendClickListener, here opening the balance picker.
     */
    private class BalancePickerClickListener(val delay: Long, val activity: GiveMoneyActivity) :
        View.OnClickListener {
        var canClick = true
        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                activity.showBalancePicker(view)
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }

    /**
     * Uses the same tap throttle as SendClickListener, here opening the currency picker.
     */
    private class CurrencyPickerClickListener(val delay: Long, val activity: GiveMoneyActivity) :
        View.OnClickListener {
        var canClick = true
        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                activity.showCurrencyPicker(view)
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }

    companion object {
        /**
         * Builds the launch intent. The currency travels as its id, which onCreate parses back,
         * and the event id goes under EXTRA_IN_USER_ID, the key that eventId reads.
         */
        fun createIntent(
            context: Context,
            eventId: Int,
            currency: Currency,
            isDirectChipIn: Boolean,
            venmoAccount: String?,
            payPalAccount: String?
        ): Intent {
            return Intent(context, GiveMoneyActivity::class.java)
                .putExtra(EXTRA_IN_USER_ID, eventId)
                .putExtra(EXTRA_IN_EVENT_CURRENCY, currency.id)
                .putExtra(EXTRA_IN_IS_DIRECT_CHIP_IN, isDirectChipIn)
                .putExtra(EXTRA_IN_VENMO_ACCOUNT, venmoAccount)
                .putExtra(EXTRA_IN_PAYPAL_ACCOUNT, payPalAccount)
        }

        private const val EXTRA_IN_USER_ID = "EXTRA_IN_USER_ID"
        private const val EXTRA_IN_EVENT_CURRENCY = "EXTRA_IN_EVENT_CURRENCY"
        private const val EXTRA_IN_IS_DIRECT_CHIP_IN = "EXTRA_IN_IS_DIRECT_CHIP_IN"

        private const val EXTRA_IN_VENMO_ACCOUNT = "EXTRA_IN_VENMO_ACCOUNT"
        private const val EXTRA_IN_PAYPAL_ACCOUNT = "EXTRA_IN_PAYPAL_ACCOUNT"

        private const val EXTRA_OUT_MONEY_GIFT = "EXTRA_OUT_MONEY_GIFT"
    }
}
