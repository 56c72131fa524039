/*
 * Collects a withdrawal amount, receiver email and currency, checks them and passes them to
 * WithdrawPresenter, which calls back through the WithdrawView methods here. onCreate reads the
 * starting currency from the launch intent and restores the last used email. The withdraw click
 * sends either a request (amount at or above the currency minimum) or a direct withdrawal. For the
 * request path, showConfirmation stores a guid in pendingGuid; onCodeConfirmed and onSkipTour use
 * it, and onResendSuccess replaces it. Both result callbacks finish the activity with RESULT_OK
 * and the WithdrawMoney in the result intent.
 */
package biz.cylevik.gifteka.ui.settings.paypal.withdrawal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.ConfirmationType
import biz.cylevik.gifteka.models.paypal.WithdrawMoney
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import android.support.v7.app.AlertDialog
import unnamed.DelayConfig
import unnamed.CurrencyPopupHelper
import unnamed.DecimalDigitsInputFilter
import unnamed.hideKeyboard
import unnamed.SettingsStore
import unnamed.AuthManager
import unnamed.WithdrawalConfirmDialog
import unnamed.WithdrawPresenter
import unnamed.setTextAndMoveCursor
import unnamed.showToast

class WithdrawalActivity : BaseActivity(), WithdrawalConfirmDialog.WithdrawalCallback, WithdrawPresenter.WithdrawView {

    private lateinit var amountInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var emailLayout: TextInputLayout
    private lateinit var amountLayout: TextInputLayout
    private lateinit var withdrawButton: TextView
    private lateinit var currencyGroup: ViewGroup
    private lateinit var currencyText: TextView

    /**
     * Empty until showConfirmation runs. It then holds the guid used by the confirm and resend
     * calls, and onResendSuccess replaces it.
     */
    private var pendingGuid = ""
    /**
     * Built with this activity as its view, so results arrive through the overridden callbacks
     * below.
     */
    private val presenter = WithdrawPresenter(this)
    /**
     * Starts as the launch currency and is overwritten with the popup choice on each withdraw tap,
     * before isAmountAboveMinimum reads it.
     */
    private var currencyId = Currency.DEFAULT_CURRENCY.id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)

        amountInput = findViewById(R.id.etAmount)
        emailInput = findViewById(R.id.etEmailOfReceiver)
        emailLayout = findViewById(R.id.tilEmail)
        amountLayout = findViewById(R.id.tilAmount)
        withdrawButton = findViewById(R.id.tvWithdrawal)
        currencyGroup = findViewById(R.id.vgCurrency)
        currencyText = findViewById(R.id.tvCurrency)

        // Falls back to the default currency when the intent carries no extra.
        currencyId = intent.getIntExtra(currencyExtraKey, Currency.DEFAULT_CURRENCY.id)

        // Assigning the array replaces any filters the layout set on the field.
        amountInput.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(2))
        // Prefills the email last saved under "PAYPAL_EMAIL" by a withdraw tap.
        emailInput.setTextAndMoveCursor(SettingsStore.settings.getString("PAYPAL_EMAIL", ""))
        val currency = Currency.parse(currencyId)
        // If parse returns null, the text is set to null and the field shows empty.
        currencyText.text = currency?.toString()

        bindClickListeners()
        assignScreenName(getString(R.string.analytics_screen_settings_withdrawal))
    }

    private fun bindClickListeners() {

        // Built from the currencyId just read in onCreate, so this method must run after that
        // read.
        val popupHelper = CurrencyPopupHelper(currencyText, currencyId)
        popupHelper.showPopupMenu(this, currencyGroup)

        // Clicks are ignored until the delay after the previous click has passed
        currencyGroup.setOnClickListener(object : View.OnClickListener {

            private val popupDelay = DelayConfig.delay

            private var ready = true

            override fun onClick(view: View) {
                if (ready) {
                    ready = false
                    popupHelper.popupMenu.show()
                    // The flag resets only when the delayed post runs, so repeated taps within
                    // DelayConfig.delay open one popup.
                    view.postDelayed({ ready = true }, popupDelay)
                }
            }
        })

        withdrawButton.setOnClickListener(object : View.OnClickListener {

            private val withdrawDelay = DelayConfig.delay
            private var ready = true

            override fun onClick(view: View) {
                if (ready) {
                    // ready is cleared before validation and restored after the delay whatever the
                    // outcome, so a second tap within DelayConfig.delay is dropped even after a
                    // validation error.
                    ready = false
                    val amountText = amountInput.text
                    // Empty text and text that is not a number, such as ".", both end in
                    // showAmountError.
                    if (amountText.isNotEmpty()) {
                        val amount: Double? = try {
                            amountText.toString().toDouble()
                        } catch (e: NumberFormatException) {
                            showAmountError()
                            null
                        }

                        if (amount != null) {
                            amountLayout.isErrorEnabled = false
                            val emailText = emailInput.text
                            if (emailText.isNotEmpty()) {
                                emailLayout.isErrorEnabled = false
                                // The trimmed address is both saved and sent, so the next launch
                                // prefills it without surrounding spaces.
                                val receiverEmail = emailInput.text.toString().trim()
                                SettingsStore.editor.putString("PAYPAL_EMAIL", receiverEmail).apply()
                                this@WithdrawalActivity.hideKeyboard()

                                // Takes the popup selection now so the minimum check below uses
                                // the chosen currency rather than the launch one.
                                currencyId = popupHelper.selectedCurrencyId
                                // For RUR, 3000 goes through requestWithdraw with the phone flag,
                                // while 2999.99 goes through withdrawMoney with the email. For
                                // USD, the split is at 50.
                                if (isAmountAboveMinimum(amount)) {
                                    presenter.requestWithdraw(amount, popupHelper.selectedCurrencyId, hasPhoneNumber())
                                } else {
                                    presenter.withdrawMoney(amount, popupHelper.selectedCurrencyId, receiverEmail)
                                }

                                // Tracked only once one of the two presenter calls has been made,
                                // not when validation fails.
                                val event = getString(R.string.analytics_action_payments_withdraw_money)
                                trackAction(event)
                            } else {
                                emailLayout.isErrorEnabled = true
                                emailLayout.error = getString(R.string.settings_no_email_error)
                            }
                        }
                    } else {
                        showAmountError()
                    }
                    view.postDelayed({ ready = true }, withdrawDelay)
                }
            }
        })
    }

    /**
     * The thresholds are inclusive: 50 for USD and EUR, 3000 for RUR, and 50 for any other
     * currency id.
     */
    private fun isAmountAboveMinimum(amount: Double): Boolean {
        if (currencyId == Currency.USD.id || currencyId == Currency.EUR.id) {
            return amount >= 50
        } else if (currencyId == Currency.RUR.id) {
            return amount >= 3000
        }
        return amount >= 50
    }

    /**
     * Returns 1 only when there is a current user whose phone is neither null nor empty. Otherwise
     * it returns 0.
     */
    private fun hasPhoneNumber(): Int {
        val hasPhone = if(!AuthManager.getCurrentUser()?.phone.isNullOrEmpty()) 1 else 0
        return hasPhone
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    private fun showAmountError() {
        amountLayout.isErrorEnabled = true
        amountLayout.error = getString(R.string.settings_no_amount_error)
    }

    override fun onWithdrawMoney(result: WithdrawMoney) {
        returnResult(result)
    }

    /**
     * The caller reads the result under the key returned by getResultExtraKey.
     */
    private fun returnResult(withdrawMoney: WithdrawMoney) {
        val intent = Intent()
        intent.putExtra(resultExtraKey, withdrawMoney)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The guid is stored before any dialog appears, so later callbacks can use it. ADMIN shows
     * only a non-cancelable notice whose OK button has no listener. The two code types open
     * WithdrawalConfirmDialog, whose callbacks lead to onCodeConfirmed and onSkipTour.
     */
    override fun showConfirmation(guid: String, confirmationType: ConfirmationType) {
        pendingGuid = guid

        // The dialog text is the shared confirmation title, a space, and the string for the
        // confirmation type.
        fun titleRes(resId: Int) = getString(R.string.withdrawal_confirmation_title) + " " + getString(resId)

        when (confirmationType) {
            ConfirmationType.ADMIN -> {
                AlertDialog.Builder(this)
                        .setMessage(titleRes(R.string.withdrawal_confirmation_type_admin))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
            }
            ConfirmationType.EMAIL_CODE -> {
                showConfirmationDialog(titleRes(R.string.withdrawal_confirmation_type_email))
            }
            ConfirmationType.SMS_CODE -> {
                showConfirmationDialog(titleRes(R.string.withdrawal_confirmation_type_sms))
            }
        }
    }

    private fun showConfirmationDialog(title: String) {
        WithdrawalConfirmDialog.newInstance(title).show(supportFragmentManager, null)
    }

    /**
     * The code must parse as an Int. The email is read from the field again at this point, so it
     * reflects any edit made after the withdraw tap.
     */
    override fun onCodeConfirmed(code: String) {
        val receiverEmail = emailInput.text.toString().trim()
        presenter.confirmWithdraw(pendingGuid, code.toInt(), receiverEmail)
    }

    /**
     * Resends the pending request. The replacement guid arrives through onResendSuccess.
     */
    override fun onSkipTour() {
        presenter.resendWithdrawRequest(pendingGuid)
    }

    override fun onResendSuccess(newGuid: String) {
        showToast(R.string.withdrawal_confirmation_code_resend)
        pendingGuid = newGuid
    }

    override fun onWithdrawConfirmed(result: WithdrawMoney) {
        returnResult(result)
    }

    companion object {

        /**
         * Both keys stay private. Callers reach the result key through getResultExtraKey and the
         * currency key through createIntent.
         */
        private val currencyExtraKey = "EXTRA_IN_CURRENCY"

        private val resultExtraKey = "EXTRA_OUT_WITHDRAWAL"
        fun getResultExtraKey() = resultExtraKey

        /**
         * Stores the id under the key that onCreate reads, so launching through this method sets
         * the starting currency.
         */
        fun createIntent(context: Context, selectedCurrencyId: Int): Intent {
            val intent = Intent(context, WithdrawalActivity::class.java)
            intent.putExtra(currencyExtraKey, selectedCurrencyId)
            return intent
        }
    }
}
