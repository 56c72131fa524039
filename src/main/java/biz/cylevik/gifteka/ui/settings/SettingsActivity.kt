/*
 * Runs the account settings screen: the user's email and phone, currency and culture, balance,
 * Facebook link, push notifications, block lists and legal documents. onCreate binds the views,
 * fills them from AuthManager's current user, wires the listeners and registers a Facebook login
 * callback, then asks the presenter for the balance in the chosen currency. The presenter answers
 * through the view callbacks. showEmail and showPhone open a code-entry dialog whose answer comes
 * back to onTextEntered together with pendingToken. showBalance posts a BalanceUpdate on the app
 * bus, and subscribeToBalance renders it on the main thread. Charge and withdrawal screens are
 * started for a result with codes 111 and 222, and onActivityResult reports their outcome in
 * dialogs.
 */
package biz.cylevik.gifteka.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.NetworkConst
import biz.cylevik.gifteka.models.Culture
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.paypal.WithdrawMoney
import biz.cylevik.gifteka.network.firebase.CloudMessagingService
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.settings.blocklist.BlockListActivity
import biz.cylevik.gifteka.ui.settings.password.ChangePasswordActivity
import biz.cylevik.gifteka.ui.settings.paypal.balance.BalanceActivity
import biz.cylevik.gifteka.ui.settings.paypal.charge.ChargeMoneyActivity
import biz.cylevik.gifteka.ui.settings.paypal.withdrawal.WithdrawalActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gifteka.R
import unnamed.AccountSettingsPresenter
import android.support.v7.app.AlertDialog
import unnamed.AuthManager
import unnamed.DelayConfig
import unnamed.hideKeyboard
import unnamed.FacebookAuth
import unnamed.KeyboardVisibilityDetector
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import unnamed.TextInputDialog
import unnamed.alert
import unnamed.setTextAndMoveCursor
import unnamed.showToastMessage

/**
 * Acts as three things at once: the target for text-input dialog results, the listener for
 * keyboard visibility, and the view that AccountSettingsPresenter calls back into.
 */
class SettingsActivity : BaseActivity(),
        TextInputDialog.TextInputListener, KeyboardVisibilityDetector.Listener, AccountSettingsPresenter.AccountSettingsView {

    companion object {
        private val TAG = SettingsActivity::class.java.simpleName

        /**
         * The intent carries no action or data, so the deep-link branch in onCreate does not run
         * for screens opened this way.
         */
        public fun createIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)
    }

    /**
     * Event carried on MainApp.bus from showBalance to the subscription in subscribeToBalance. It
     * holds the amount together with the currency it is expressed in.
     */
    class BalanceUpdate(val amount: Double, val currency: Currency)

    /**
     * The presenter is built during field initialisation with this activity as its view, before
     * onCreate has bound any views.
     */
    private val presenter = AccountSettingsPresenter(this)

    /**
     * Holds the confirmation token from the latest showEmail or showPhone call. Email and phone
     * share this one slot, so a newer request replaces an older token before that token is
     * confirmed.
     */
    private var pendingToken: String = ""

    /**
     * The last amount received in showBalance, in the currency of that call. It is only passed on
     * to BalanceActivity.
     */
    private var balance: Double? = null
    /**
     * Subscription opened by subscribeToBalance and released in onDestroy.
     */
    private var balanceSubscription: Subscription? = null

    /**
     * Resource id of the input field that last gained focus. The value -1 matches neither etEmail
     * nor etPhone, so the change button does nothing until a field has been focused. Losing focus
     * does not reset it, so the last focused field stays the target.
     */
    private var changeTarget: Int = -1

    private lateinit var windowHelper: KeyboardVisibilityDetector
    private lateinit var callbackManager: CallbackManager
    /**
     * Starts as the user's default currency and is replaced in applyCurrency. The charge,
     * withdrawal and balance screens receive it, and so do all balance reloads.
     */
    private lateinit var currency: Currency
    /**
     * Written only from the user's default and from showCulture. resetCulture restores the label
     * from this value.
     */
    private lateinit var culture: Culture

    private lateinit var emailInput: EditText
    private lateinit var phoneInput: EditText

    private lateinit var currencyText: TextView
    private lateinit var currencyGroup: ViewGroup
    private lateinit var cultureText: TextView
    private lateinit var cultureGroup: ViewGroup
    private lateinit var balanceText: TextView
    private lateinit var balanceGroup: ViewGroup
    private lateinit var changeDataText: TextView
    private lateinit var changeDataGroup: ViewGroup
    private lateinit var chargeMoneyText: TextView
    private lateinit var withdrawalText: TextView
    private lateinit var facebookLabel: TextView
    private lateinit var facebookBindText: TextView
    private lateinit var facebookButtonGroup: ViewGroup
    private lateinit var pushSwitch: SwitchCompat
    private lateinit var blackListView: View
    private lateinit var ignoreListView: View
    private lateinit var privacyView: View
    private lateinit var termsView: View
    private lateinit var exitView: View
    private lateinit var changePasswordGroup: ViewGroup
    private lateinit var passwordActionText: TextView

    /**
     * Both popup menus are built once in setupClickListeners, each anchored to its own group view.
     */
    private lateinit var currencyMenu: PopupMenu
    private lateinit var cultureMenu: PopupMenu

    /**
     * setContentView must run before the findViewById calls, and every lateinit view must be bound
     * before the fill, listener and visibility helpers below touch it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        windowHelper = KeyboardVisibilityDetector(this, window)

        // A deep link is handled only for a logged-in user, an ACTION_VIEW intent and a host equal
        // to deep_link_host. The presenter receives the full data string.
        if (AuthManager.isLoggedIn && Intent.ACTION_VIEW == intent.action) {
            if (intent.data != null && intent.data.host == getString(R.string.deep_link_host)) {
                val link = intent.dataString
                presenter.confirmUpdateEmail(link)
            }
        }

        emailInput = findViewById(R.id.etEmail)
        phoneInput = findViewById(R.id.etPhone)
        currencyText = findViewById(R.id.tvCurrency)
        currencyGroup = findViewById(R.id.vgCurrency)
        cultureText = findViewById(R.id.tvCulture)
        cultureGroup = findViewById(R.id.vgCulture)
        chargeMoneyText = findViewById(R.id.tvChargeMoney)
        withdrawalText = findViewById(R.id.tvWithdrawal)
        balanceText = findViewById(R.id.tvBalance)
        balanceGroup = findViewById(R.id.vgBalance)
        changeDataText = findViewById(R.id.tvChangeData)
        changeDataGroup = findViewById(R.id.vgChangeData)
        facebookBindText = findViewById(R.id.tvFacebookBind)
        facebookLabel = findViewById(R.id.tvFacebookLabel)
        facebookButtonGroup = findViewById(R.id.vgFacebookBtn)
        pushSwitch = findViewById(R.id.switchPush)
        blackListView = findViewById(R.id.tvBlackList)
        ignoreListView = findViewById(R.id.tvIgnoreList)
        privacyView = findViewById(R.id.tvPrivacy)
        termsView = findViewById(R.id.tvTerms)
        exitView = findViewById(R.id.tvExit)
        changePasswordGroup = findViewById(R.id.vgChangePassword)
        passwordActionText = findViewById(R.id.tvPasswordAction)

        fillUserFields()
        setupFocusListeners()
        updateFacebookVisibility()
        setupClickListeners()

        setFacebookLinked(FacebookAuth.hasFacebookLinked)
        // This manager is fed from onActivityResult, so the Facebook login result reaches the
        // callback registered below.
        callbackManager = FacebookAuth.createCallbackManager()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // One success path serves both linking and unlinking. It checks hasFacebookLinked at
            // the moment the result arrives. If a link exists it unbinds with the current user's
            // fbUserId, otherwise it binds. A result without a token is ignored.
            override fun onSuccess(result: LoginResult?) {
                val accessToken = result?.accessToken?.token
                accessToken?.let {
                    if (FacebookAuth.hasFacebookLinked) {
                        presenter.unbindFacebook(AuthManager.getCurrentUser()!!.fbUserId!!, it)
                    } else {
                        presenter.bindFacebook(it)
                    }
                }
            }

            override fun onCancel() {
                //nothing
            }

            override fun onError(error: FacebookException?) {
                // A failed login shows only a toast, and a cancelled one does nothing.
                this@SettingsActivity.showToastMessage(getString(R.string.enter_social_error))
            }
        })

        // The fallbacks apply when there is no user or the user has no stored default.
        currency = AuthManager.getCurrentUser()?.defaultCurrency ?: Currency.DEFAULT_CURRENCY
        culture = AuthManager.getCurrentUser()?.defaultCulture ?: Culture.DEFAULT
        presenter.loadConvertedBalance(currency)
        currencyText.text = currency.toString()
        cultureText.text = culture.toString()
        // setupClickListeners has already installed the checked-change listener. So this
        // assignment fires it whenever the stored value differs from the layout's initial state,
        // which records an analytics action and writes the same value back.
        pushSwitch.isChecked = CloudMessagingService.isPushEnabled()

        assignScreenName(getString(R.string.analytics_screen_settings))

        // The balance label is changed only by this bus subscription. showBalance never writes it
        // directly.
        subscribeToBalance()
    }

    /**
     * Does nothing when no user is logged in. The password action text changes only for users with
     * a password; otherwise the layout text stays.
     */
    private fun fillUserFields() {
        AuthManager.getCurrentUser()?.let {
            emailInput.setTextAndMoveCursor(it.email)
            phoneInput.setTextAndMoveCursor(it.phone)
            if (it.hasPassword) {
                passwordActionText.text = getString(R.string.settings_change_password_change)
            }
        }
    }

    /**
     * With no logged-in user the views keep their layout visibility.
     */
    private fun updateFacebookVisibility() {
        // a user signed in only through Facebook cannot unbind it
        val user = AuthManager.getCurrentUser() ?: return
        // For example, a user with an fbUserId but no phone and no email gets both views hidden,
        // while the same user with an email set sees them.
        if (user.fbUserId != null && user.phone == null && user.email == null) {
            facebookLabel.visibility = View.GONE
            facebookButtonGroup.visibility = View.GONE
        } else {
            facebookLabel.visibility = View.VISIBLE
            facebookButtonGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Both fields share one change panel. Gaining focus relabels the panel, records which field is
     * the target and shows it. Losing focus hides it.
     */
    private fun setupFocusListeners() {
        phoneInput.setOnFocusChangeListener { field, hasFocus ->
            if (hasFocus) {
                changeDataText.text = getString(R.string.settings_change_phone)
                changeTarget = field.id
                showChangeData()
            } else {
                hideChangeData()
            }
        }

        emailInput.setOnFocusChangeListener { field, hasFocus ->
            if (hasFocus) {
                changeDataText.text = getString(R.string.settings_change_email)
                changeTarget = field.id
                showChangeData()
            } else {
                hideChangeData()
            }
        }
    }

    private fun showChangeData() {
        changeDataGroup.visibility = View.VISIBLE
    }

    private fun hideChangeData() {
        changeDataGroup.visibility = View.GONE
    }

    /**
     * Intentionally empty, because the change panel is shown by the focus listeners.
     */
    override fun onKeyboardShown() {
    }

    /**
     * A hidden keyboard also hides the change button, whichever field has focus.
     */
    override fun onKeyboardHidden() {
        hideChangeData()
    }

    override fun onBackPressed() {
        // The keyboard is hidden before the screen closes.
        hideKeyboard()
        super.onBackPressed()
    }

    /**
     * Each click listener below carries its own enabled flag. A tap clears the flag, performs the
     * action, and posts a re-enable on the view after DelayConfig.delay. For example, a second tap
     * inside that delay is ignored, while a tap after it runs again. Separate flags mean tapping
     * two different rows quickly still triggers both.
     */
    private fun setupClickListeners() {

        changePasswordGroup.setOnClickListener(object : View.OnClickListener {
            // The delay is read once, when the listener is created.
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    startActivity(ChangePasswordActivity.createIntent(this@SettingsActivity))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        exitView.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    trackAction(getString(R.string.analytics_action_settings_logout))
                    logout()
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        blackListView.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    startActivity(BlockListActivity.createIntent(this@SettingsActivity, BlockListActivity.BlockType.BLACK_LIST))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        ignoreListView.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    startActivity(BlockListActivity.createIntent(this@SettingsActivity, BlockListActivity.BlockType.IGNORE_LIST))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        privacyView.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    val title = getString(R.string.settings_privacy)
                    val screenName = getString(R.string.analytics_screen_privacy_policy)
                    startActivity(HtmlDocActivity.Companion.createIntent(this@SettingsActivity, R.string.privacy, title, screenName))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        termsView.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    val title = getString(R.string.settings_terms)
                    val screenName = getString(R.string.analytics_screen_terms_of_use)
                    startActivity(HtmlDocActivity.Companion.createIntent(this@SettingsActivity, R.string.terms, title, screenName))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        chargeMoneyText.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    val intent = ChargeMoneyActivity.newIntent(this@SettingsActivity, this@SettingsActivity.currency.id)
                    // Request code 111 is matched in onActivityResult to show the charge outcome.
                    startActivityForResult(intent, 111)
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        withdrawalText.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    val intent = WithdrawalActivity.createIntent(this@SettingsActivity, this@SettingsActivity.currency.id)
                    // Request code 222 is matched in onActivityResult to show the withdrawal
                    // outcome.
                    startActivityForResult(intent, 222)
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // currencyMenu is lateinit, so it has to be built before its click listener can call show.
        // The culture menu below follows the same order.
        setupCurrencyMenu()
        currencyGroup.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    currencyMenu.show()
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        setupCultureMenu()
        cultureGroup.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    cultureMenu.show()
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        facebookBindText.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    handleFacebookClick()
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        balanceGroup.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    // balance stays null until the first showBalance, so BalanceActivity can
                    // be opened with a null amount.
                    startActivity(BalanceActivity.createIntent(this@SettingsActivity, currency, balance))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // Hides the keyboard, then acts on whichever field changeTarget names. The analytics
        // action is recorded even when nothing changed. The presenter is called only when the raw
        // field text differs from the stored value. For example, an unchanged email sends nothing,
        // while the same email with a trailing space is sent. With no logged-in user the stored
        // value is null, so any text is sent.
        changeDataText.setOnClickListener(object : View.OnClickListener {
            private val delay = DelayConfig.delay
            private var enabled = true
            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    this@SettingsActivity.hideKeyboard()
                    if (changeTarget == R.id.etEmail) {
                        trackAction(getString(R.string.analytics_action_settings_change_email))
                        if (AuthManager.getCurrentUser()?.email != emailInput.text.toString()) {
                            presenter.updateEmail(emailInput.text.toString())
                        }
                    } else if (changeTarget == R.id.etPhone) {
                        trackAction(getString(R.string.analytics_action_settings_change_phone))
                        if (AuthManager.getCurrentUser()?.phone != phoneInput.text.toString()) {
                            presenter.updatePhone(phoneInput.text.toString())
                        }
                    }
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // Records the analytics action first, then stores the new choice in CloudMessagingService.
        pushSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                trackAction(getString(R.string.analytics_action_settings_turn_on_pushes))
            else
                trackAction(getString(R.string.analytics_action_settings_turn_off_pushes))
            CloudMessagingService.setPushEnabled(isChecked)
        }
    }

    /**
     * Changes only the button label. Whether to bind or unbind is decided again from FacebookAuth
     * on each click and on each login result.
     */
    override fun setFacebookLinked(linked: Boolean) {
        facebookBindText.text = if (linked)
            getString(R.string.profile_facebook_action_unbind)
        else
            getString(R.string.profile_facebook_action_bind)
    }

    /**
     * The outcome depends on the state. If linked with a valid token and a matching profile, it
     * unbinds directly with the stored token. If linked with a valid token but another profile, it
     * logs in, and the login callback then unbinds. If linked with an invalid token, an alert
     * offers that same login. If not linked, it logs in, and the callback binds.
     */
    private fun handleFacebookClick() {
        if (FacebookAuth.hasFacebookLinked) {
            trackAction(getString(R.string.profile_facebook_action_unbind))
            if (FacebookAuth.hasValidToken) {
                if (FacebookAuth.isCurrentProfileLinked) {
                    val socialId = AuthManager.getCurrentUser()?.fbUserId
                    presenter.unbindFacebook(socialId!!, FacebookAuth.getAccessToken()!!)
                } else {
                    FacebookAuth.login(this)
                }
            } else {
                alert(R.string.error_facebook_token_expired) {
                    positiveButton { FacebookAuth.login(this@SettingsActivity) }
                    negativeButton {
                        dismiss()
                    }
                }.show()
            }
        } else {
            trackAction(getString(R.string.profile_facebook_action_bind))
            FacebookAuth.login(this)
        }
    }

    /**
     * Three menu items map to EUR, USD and RUR. Any other id returns false, so the click is left
     * unconsumed. The label here comes from the item title, while onCreate uses
     * currency.toString().
     */
    private fun setupCurrencyMenu() {
        currencyMenu = PopupMenu(this, currencyGroup)
        currencyMenu.inflate(R.menu.currency_popup_menu)
        currencyMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_eur -> {
                    applyCurrency(item, Currency.EUR)
                    true
                }
                R.id.menu_usd -> {
                    applyCurrency(item, Currency.USD)
                    true
                }
                R.id.menu_rub -> {
                    applyCurrency(item, Currency.RUR)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Two menu items map to ENG and RUS. Any other id returns false.
     */
    private fun setupCultureMenu() {
        cultureMenu = PopupMenu(this, cultureGroup)
        cultureMenu.inflate(R.menu.culture_popup_menu)
        cultureMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.culture_eng -> {
                    applyCulture(Culture.ENG)
                    true
                }
                R.id.culture_rus -> {
                    applyCulture(Culture.RUS)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Only the label changes at this point. The culture field is updated when the presenter calls
     * showCulture, and resetCulture puts the label back to the last confirmed culture.
     */
    private fun applyCulture(culture: Culture) {
        presenter.setCulture(culture)
        cultureText.text = culture.toString()
    }

    override fun showCulture(culture: Culture) {
        this.culture = culture
    }

    override fun resetCulture() {
        cultureText.text = culture.toString()
    }

    /**
     * Switches the local currency at once, asks the presenter to save it as the default, and
     * reloads the balance converted into it. Because showCurrency does nothing, the label is never
     * reverted here.
     */
    private fun applyCurrency(item: MenuItem, currency: Currency) {
        trackAction(getString(R.string.analytics_action_settings_change_currency))
        this.currency = currency
        currencyText.text = item.title
        presenter.setDefaultCurrency(this.currency)
        presenter.loadConvertedBalance(this.currency)
    }

    override fun showCurrency(currency: Currency) {
        // nothing
    }

    /**
     * The amount goes out as a bus event rather than straight to the label, so the subscriber
     * formats it on the main thread. Any other BalanceUpdate subscriber receives it too.
     */
    override fun showBalance(amount: Double, currency: Currency) {
        MainApp.bus.post(BalanceUpdate(amount, currency))
        balance = amount
    }

    private fun showBalanceText(amount: Double, currency: Currency) {
        balanceText.text = currency.format(amount)
    }

    /**
     * Reacts to every BalanceUpdate on the bus, whoever posted it, and hops to the main thread
     * before touching the view.
     */
    private fun subscribeToBalance() {
        balanceSubscription = MainApp.bus.observe(BalanceUpdate::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showBalanceText((it as BalanceUpdate).amount, it.currency)
                }
    }

    /**
     * The presenter's subscriptions and the bus subscription are released before the superclass is
     * destroyed.
     */
    override public fun onDestroy() {
        presenter.clearSubscriptions()

        if (balanceSubscription != null) {
            balanceSubscription!!.unsubscribe()
            balanceSubscription = null
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook manager receives every result, including cancelled ones, before the
        // RESULT_OK filter below, so its cancel and error callbacks still run.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            111 -> {
                // A completed charge formats the amount and the fee in the payment's own currency
                // and appends the completion text. An incomplete one shows only the pending text.
                // Only this dialog offers a refund, keyed by paymentId.
                val approvePayment = data?.getParcelableExtra<ApprovePayment>(ChargeMoneyActivity.extraOutPaymentKey)
                if (approvePayment != null) {
                    val message = if (approvePayment.completed)
                        getString(R.string.charge_money_dialog_success_message, approvePayment.currency!!.format(approvePayment.amount!!), approvePayment.currency!!.format(approvePayment.fee!!)) + getString(R.string.charge_money_dialog_success_message_transaction_completed)
                    else
                        getString(R.string.charge_money_dialog_success_message_transaction_not_completed)
                    // Showing the dialog and reloading the balance are both passed to
                    // runWhenResumed.
                    runWhenResumed {
                        AlertDialog.Builder(this)
                                .setTitle(R.string.charge_money_dialog_success_title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNeutralButton(R.string.charge_money_dialog_action_refund) { dialog, which ->
                                    presenter.refundMoney(approvePayment.paymentId)
                                    trackAction(getString(R.string.analytics_action_payments_refund_money))
                                }.show()

                        // Reloads the balance in the currently chosen currency after the charge.
                        presenter.loadConvertedBalance(currency)
                    }
                }
            }
            222 -> {
                // Same flow as the charge result, read with WithdrawalActivity's result key, but
                // without a refund action.
                val withdrawMoney = data?.getParcelableExtra<WithdrawMoney>(WithdrawalActivity.getResultExtraKey())
                if (withdrawMoney != null) {
                    val message = if (withdrawMoney.completed)
                        getString(R.string.withdrawal_dialog_success_message, withdrawMoney.currency!!.format(withdrawMoney.amount!!), withdrawMoney.currency!!.format(withdrawMoney.fee!!)) + getString(R.string.withdrawal_dialog_success_message_transaction_completed)
                    else
                        getString(R.string.withdrawal_dialog_success_message_transaction_not_completed)
                    runWhenResumed {
                        AlertDialog.Builder(this)
                                .setTitle(R.string.withdrawal_dialog_success_title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()

                        presenter.loadConvertedBalance(currency)
                    }
                }
            }
        }
    }

    override fun showRefundMoney(refundMoney: RefundMoney) {
        // nothing
    }

    fun onRefundCompleted() {
        // nothing
    }

    /**
     * The reason doubles as the dialog's request code. 301 means email and 302 means phone, and
     * onTextEntered routes the entered code back with the same value.
     */
    private fun showConfirmDialog(reason: Int) {
        var message = ""
        when(reason) {
            301 -> message = getString(R.string.settings_email_confirm_message)
            302 -> message = getString(R.string.settings_phone_confirm_message)
        }

        TextInputDialog.TextInputDialogBuilder(this)
                .setRequestCode(reason)
                .setMessage(message)
                .setNegativeButtonText(android.R.string.cancel)
                .setPositiveButtonText(android.R.string.ok)
                .build()
                .show(supportFragmentManager, null)
    }

    override fun showEmail(confirmationToken: String) {
        // The token is stored before the dialog opens so that onTextEntered can send it along with
        // the code.
        pendingToken = confirmationToken
        showConfirmDialog(301)
    }

    override fun onEmailConfirmed() {
        val user = AuthManager.getCurrentUser()
        // Updates only the in-memory user, using the trimmed field text as it is when the
        // confirmation arrives.
        user?.email = emailInput.text.toString().trim()
    }

    override fun showPhone(confirmationToken: String) {
        pendingToken = confirmationToken
        showConfirmDialog(302)
    }

    override fun onPhoneConfirmed() {
        val user = AuthManager.getCurrentUser()
        // Updates only the in-memory user, using the trimmed phone field text at confirmation
        // time.
        user?.phone = phoneInput.text.toString().trim()
    }

    /**
     * A cancelled dialog does nothing. A confirmed one sends the entered code with pendingToken to
     * the matching confirm call, and other request codes are ignored.
     */
    override fun onTextEntered(confirmed: Boolean, requestCode: Int, text: String?, extra: Bundle?) {
        when(requestCode) {
            302 -> {
                if (confirmed) {
                    trackAction(getString(R.string.analytics_action_settings_confirm_phone))
                    presenter.confirmUpdatePhone(text!!, pendingToken)
                }
            }
            301 -> {
                if (confirmed) {
                    trackAction(getString(R.string.analytics_action_settings_confirm_email))
                    presenter.confirmUpdateEmailByCode(text!!, pendingToken)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.settings_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_show_about -> {
                // The about text is filled from fixed format arguments and NetworkConst.BASE_URL.
                // The item is consumed, and any other item goes to the superclass.
                AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.settings_about_alert, "1.0.18", 18, NetworkConst.BASE_URL))
                        .setPositiveButton(android.R.string.ok, null)
                        .show()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
