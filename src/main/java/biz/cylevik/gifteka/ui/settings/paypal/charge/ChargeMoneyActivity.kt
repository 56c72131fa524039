package biz.cylevik.gifteka.ui.settings.paypal.charge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView

import biz.cylevik.gifteka.data.network.NetworkConst
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.AppendMoney
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.gifteka.R

import unnamed.CurrencyPopupHelper
import unnamed.DecimalDigitsInputFilter
import unnamed.DelayConfig
import unnamed.hideKeyboard
import unnamed.LoadStateHost
import unnamed.PaymentPresenter
import unnamed.ViewStateSwitcher

/**
 * Screen for payment receipt
 */
class ChargeMoneyActivity : BaseActivity(), LoadStateHost, PaymentPresenter.PaymentView {

    /**
     * Presenter for payment process
     */
    private val presenter = PaymentPresenter(this)

    /**
     * Controller  for crossfade loading/showing
     */
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    /**
     * Link to error text field
     */
    override lateinit var tvErrorMessage: TextView

    /**
     * Link to main layout
     */
    private lateinit var mainContainer: ViewGroup

    /**
     * Link to amount edit text field.
     */
    private lateinit var amountInput: EditText

    /**
     * Link to charge button
     */
    private lateinit var chargeContainer: ViewGroup

    /**
     * Link to layout for input amount field.
     */
    private lateinit var amountLayout: TextInputLayout

    /**
     * WebView for paypal
     */
    private lateinit var paypalWebView: WebView

    /**
     * Link to selector of currency
     */
    private lateinit var currencyContainer: ViewGroup

    /**
     * Link to selected currency
     */
    private lateinit var currencyText: TextView

    // Current currency
    private var currencyId = Currency.DEFAULT_CURRENCY.id

    override val mainView: View get() = mainContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_money)

        mainContainer = findViewById(R.id.vgMain)
        amountInput = findViewById(R.id.etAmount)
        chargeContainer = findViewById(R.id.vgChargeMoney)
        amountLayout = findViewById(R.id.tilAmount)
        paypalWebView = findViewById(R.id.wvPaypal)
        currencyContainer = findViewById(R.id.vgCurrency)
        currencyText = findViewById(R.id.tvCurrency)

        showDefaultState()
        bindLoadAndError(this, this)

        // Registers the web view as an extra crossfade state, so showAppendMoney can switch to it
        // like the main, load and error states.
        viewCrossFadeAnimator.addState(webViewStateKey, paypalWebView)

        // Get extra for currency
        currencyId = intent.getIntExtra(extraInCurrencyKey, Currency.DEFAULT_CURRENCY.id)

        amountInput.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(2))

        paypalWebView.webViewClient = PaypalWebViewClient()

        paypalWebView.settings?.javaScriptEnabled = true

        // Show selected currency
        currencyText.text = Currency.parse(currencyId)?.toString()

        setupClickListeners()

        assignScreenName(getString(R.string.analytics_screen_settings_charge))
    }

    override fun onRetry() {
        // Retry returns to the amount form rather than repeating the last request.
        switchToMain(true)
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Init click events.
     */
    private fun setupClickListeners() {

        // Currency selection popup
        val currencyPopup = CurrencyPopupHelper(currencyText, currencyId)
        // Runs before the listeners are attached; CurrencyClickListener later shows
        // currencyPopup.popupMenu, and ChargeClickListener reads its selected currency.
        currencyPopup.showPopupMenu(this, currencyContainer)

        // Open currency menu
        currencyContainer.setOnClickListener(CurrencyClickListener(DelayConfig.delay, currencyPopup))

        // Charge money (interact payment post to server and open WebView)
        chargeContainer.setOnClickListener(ChargeClickListener(DelayConfig.delay, this, currencyPopup))
    }

    /**
     * Show error of amount input.
     */
    private fun showAmountError() {
        amountLayout.setErrorEnabled(true)
        amountLayout.setError(getString(R.string.settings_no_amount_error))
    }

    override fun switchTo(state: String, animate: Boolean) {
        super.switchTo(state, animate)
        // The charge button is shown only in the "main" state and hidden during loading, error and
        // the web view. The literal must match the main state key used by the base switcher.
        chargeContainer.visibility = if (state == "main") View.VISIBLE else View.GONE
    }

    override fun showAppendMoney(result: AppendMoney) {
        switchTo(webViewStateKey)
        // The approval page reports back through redirects, which PaypalWebViewClient watches.
        paypalWebView.loadUrl(result.approveUrl)
    }

    override fun showApprovePayment(payment: ApprovePayment) {
        val intent = Intent()
        // Callers read the result with the public extraOutPaymentKey.
        intent.putExtra(extraOutPaymentKey, payment)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /** Intent keys and intent factory for this screen. */
    companion object Navigator {
        // Get payment data
        val extraOutPaymentKey = "EXTRA_OUT_PAYMENT"

        // Get input currency
        private val extraInCurrencyKey = "EXTRA_IN_CURRENCY"

        // WebView state key
        private val webViewStateKey = "webViewState"

        /**
         * Get intent
         * @param context Context
         * @param currencyId Current currency Id
         * @return [Intent]
         */
        fun newIntent(context: Context, currencyId: Int): Intent {
            val intent = Intent(context, ChargeMoneyActivity::class.java)
            // The key is private, so callers must build this screen's intent through newIntent.
            intent.putExtra(extraInCurrencyKey, currencyId)
            return intent
        }
    }

    /** Inner WebView client. */
    inner class PaypalWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {}

        /**
         * Matches by substring, so any redirect whose URL contains the success or fail marker
         * triggers it. The two checks are independent, and a URL containing both markers runs
         * both.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (url.contains(NetworkConst.Paypal.SUCCESS_URL)) {
                switchToLoad()
                // The full redirect URL is handed to the presenter, not just the marker.
                presenter.approvePayment(url)
            }
            if (url.contains(NetworkConst.Paypal.FAIL_URL)) {
                switchToError()
            }
        }
    }

    /**
     * Click listener for currency container
     * @property delay when the button becomes available again. In ms.
     * @property currencyPopup Helper for open popup menu for select new currency
     */
    class CurrencyClickListener(
            private val delay: Long,
            private val currencyPopup: CurrencyPopupHelper
    ) : View.OnClickListener {

        private var canClick = true

        override fun onClick(view: View) {
            if (canClick) {
                // Debounce: further clicks are ignored until the posted runnable re-enables the
                // listener after delay ms.
                canClick = false
                currencyPopup.popupMenu.show()
                view.postDelayed({ canClick = true }, delay)
            }
        }

    }

    /**
     * Click listener for charge button
     * @property delay when the button becomes available again. In ms.
     * @property activity for call interactiob with UI interface
     * @property currencyPopup Helper for open popup menu for select new currency
     */
    class ChargeClickListener(
            private val delay: Long,
            private val activity: ChargeMoneyActivity,
            private val currencyPopup: CurrencyPopupHelper
    ) : View.OnClickListener {

        private var canClick = true

        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                val amount: Editable = activity.amountInput.text
                // The parse label lets a bad number leave the block early while still reaching the
                // re-enable at the end.
                run parse@{
                    if (amount.isNotEmpty()) {
                        try {
                            // A trial parse only. Input such as "." throws here and shows the
                            // amount error instead of sending a request.
                            amount.toString().toDouble()
                        } catch (e: NumberFormatException) {
                            activity.showAmountError()
                            return@parse
                        }
                        // Clears an error left by an earlier failed attempt before the request
                        // starts.
                        activity.amountLayout.setErrorEnabled(false)
                        activity.hideKeyboard()
                        activity.switchToLoad()
                        // The currency comes from the popup's current selection. The activity's
                        // currencyId only seeds the popup. Example: "12.5" is sent as 12.5.
                        activity.presenter.appendMoney(activity.amountInput.text.toString().toDouble(), currencyPopup.selectedCurrencyId)
                        activity.trackAction(activity.getString(R.string.analytics_action_payments_charge_money))
                    } else {
                        // Empty input never reaches the presenter.
                        activity.showAmountError()
                    }
                }
                // Runs on every branch, including errors, so the button always becomes clickable
                // again after delay ms.
                view.postDelayed({ canClick = true }, delay)
            }
        }

    }
}
