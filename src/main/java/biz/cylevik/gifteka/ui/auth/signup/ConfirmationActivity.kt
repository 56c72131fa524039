/*
 * Runs the sign-in confirmation screen, where the user either types a code sent by email or SMS or
 * arrives through a link, and the enter button passes that input to the presenter. A hint view
 * draws the code mask over the typed characters. Two checkboxes must be ticked unless the account
 * form shows an existing, non-draft account. A once-per-second countdown locks the resend view,
 * and its remaining seconds and the destroy time are kept in the activity's preferences so that
 * onSkipTour can resume it. The three listener classes reach into this activity's presenter,
 * fields and tracking method.
 */
package biz.cylevik.gifteka.ui.auth.signup

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.CheckAccountForm
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.auth.signup.terms.TermsActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import unnamed.AuthManager
import unnamed.ColorSpan
import unnamed.DelayConfig
import unnamed.EnterPresenter
import unnamed.ProgressUnderlineSpan
import unnamed.dpToPx
import unnamed.getDrawable
import unnamed.setAppReviewExtraDataOnEntry
import unnamed.setOnCheckedChangeAction

class ConfirmationActivity : BaseActivity(), EnterPresenter.LoginView {
    internal val presenter = EnterPresenter(this)
    /**
     * Template shown beneath the typed characters; applyCodeMask shows only its untyped tail.
     */
    private val codeStartMask: String by lazy { getString(R.string.confirmation_code_mask) }
    /**
     * Null when the intent carries no form, and a null form keeps the checkboxes visible.
     */
    private val checkAccountForm: CheckAccountForm? by lazy { intent.getParcelableExtra<CheckAccountForm>(EXTRA_CHECK_ACCOUNT_FORM) }
    /**
     * mutate gives this drawable its own state, so the white tint does not change other uses of
     * the same icon.
     */
    private val whiteMenuIcon: Drawable by lazy {
        getDrawable(R.drawable.ic_arrow_back, this).mutate().also {
            DrawableCompat.setTint(it, Color.WHITE)
        }
    }
    internal lateinit var codeInput: EditText
    private lateinit var ageConfirmedCheck: CheckBox
    private lateinit var termsCheck: CheckBox
    private lateinit var enterButton: Button
    private lateinit var codeHintView: TextView
    private lateinit var sendAgainTimerView: TextView
    private lateinit var headerView: TextView
    private lateinit var checkBoxContainer: ViewGroup
    /**
     * Built once in initSpans and reused by every applyCodeMask call, which moves its progress to
     * the typed length.
     */
    private var maskSpan: ProgressUnderlineSpan? = null
    /**
     * Transparent colour that hides the mask characters after the typed ones.
     */
    private var hintSpan: ColorSpan? = null
    /**
     * Set only when the screen is opened through a matching link; ConfirmClickListener then sends
     * this instead of a code.
     */
    internal var deepLinkData: String? = null
    /**
     * Activity-private store for the countdown bank, the destroy time and the confirmation guid,
     * which outlive this instance.
     */
    private lateinit var prefs: SharedPreferences


    private var timerSubscription: Subscription? = null
    internal lateinit var login: String
    /**
     * Counts the ticks of the running countdown; onDestroy subtracts this count from the stored
     * bank.
     */
    private var elapsedSeconds: Long = 0L
    /**
     * Comes from showLoginUrl or is restored in onSkipTour; a typed code is sent only while this
     * is set.
     */
    internal var confirmationGuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation)
        prefs = getPreferences(Context.MODE_PRIVATE)
        codeInput = findViewById(R.id.etCode)
        ageConfirmedCheck = findViewById(R.id.cbAgeConfirmed)
        termsCheck = findViewById(R.id.cbTerms)
        enterButton = findViewById(R.id.btnEnter)
        codeHintView = findViewById(R.id.tvTextCode)
        sendAgainTimerView = findViewById(R.id.tvSendAgainTimer)
        headerView = findViewById(R.id.tvHeader)
        checkBoxContainer = findViewById(R.id.vgCheckBox)
        // The link path runs only for a signed-out user, an ACTION_VIEW intent and a host equal to
        // the configured link host. It then opens the terms screen with the link data.
        if (!AuthManager.isLoggedIn && intent.action == Intent.ACTION_VIEW) {
            if (intent.data != null && intent.data.host == getString(R.string.deep_link_host)) {
                deepLinkData = intent.dataString
                startActivity(TermsActivity.createDeepLinkIntent(this, deepLinkData!!))
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        }
        // Sets the checkbox visibility before any later updateEnterButton call reads it.
        updateCheckBoxVisibility()
        val isCurrentEmail = intent.getBooleanExtra(EXTRA_IN_CURRENT_EMAIL, false)
        headerView.text = if (isCurrentEmail) getString(R.string.confirmation_enter_code_from_email) else getString(R.string.confirmation_enter_code_from_sms)
        toolbar?.apply {
            setTitleTextColor(ContextCompat.getColor(this@ConfirmationActivity, R.color.text_primary_light))
            navigationIcon = whiteMenuIcon
        }
        setupListeners()
        termsCheck.text = createTermsSpan()
        // LinkMovementMethod lets the clickable span in the terms text receive taps.
        termsCheck.movementMethod = LinkMovementMethod.getInstance()
        initSpans()
        // Passing null draws the whole mask with nothing typed.
        applyCodeMask(null, codeHintView)

        // A link's intent has no login and needs no enter step: the terms screen completes it.
        if (deepLinkData == null) {
            login = intent.getStringExtra(EXTRA_IN_LOGIN)
            presenter.enter(login)
        }
        assignScreenName(getString(R.string.analytics_screen_auth_confirmation))
    }

    override fun onDestroy() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
        // Keep the remaining resend time so the countdown can resume later
        val bank = prefs.getLong(TIME_BANK, 60) - elapsedSeconds
        val editor = prefs.edit()
        editor.putLong(TIME_BANK, bank)
        editor.putLong(DESTROY_TIME, System.nanoTime())
        editor.apply()
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    // Resumes the resend countdown, minus the time spent while the screen was gone
    override fun onSkipTour() {
        val destroyTime = prefs.getLong(DESTROY_TIME, 0)
        val currentTime = System.nanoTime()
        // Example: a bank of 35 saved 10 seconds ago becomes 25 here. The result can drop below
        // zero.
        val now = TimeUnit.NANOSECONDS.toSeconds(currentTime - destroyTime)
        val bank = prefs.getLong(TIME_BANK, 60) - now
        prefs.edit()
                .putLong(TIME_BANK, bank)
                .apply()

        confirmationGuid = prefs.getString(CONFIRMATION_GUID, null)
        // A bank at or below zero unlocks the resend view on the first tick, one second later.
        startResendTimer(bank)
    }

    /**
     * After this removal, the next read of the bank falls back to 60.
     */
    private fun clearTimeBank() {
        prefs.edit()
                .remove(TIME_BANK)
                .apply()
    }

    /**
     * Starts a fresh 60-second countdown and keeps the received value as the confirmation guid,
     * also persisted so that onSkipTour can restore it.
     */
    override fun showLoginUrl(url: String?) {
        clearTimeBank()
        startResendTimer(60)
        confirmationGuid = url

        prefs.edit()
                .putString(CONFIRMATION_GUID, url)
                .apply()
    }

    /**
     * Disables the resend view and updates it once per second on the main thread. The subscription
     * is kept so that onDestroy can cancel it.
     */
    private fun startResendTimer(until: Long) {
        sendAgainTimerView.isEnabled = false
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Long>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable?) {}

                    override fun onNext(tick: Long?) {
                        // interval emits 0, 1, 2 and so on. With until at 60, the first tick after
                        // one second shows 60, and tick 60, after 61 seconds, re-enables the view.
                        elapsedSeconds++
                        sendAgainTimerView.text = getString(R.string.confirmation_send_again_after_seconds, (until - tick!!).coerceAtLeast(0L))
                        sendAgainTimerView.setTextColor(ContextCompat.getColor(this@ConfirmationActivity, R.color.light_text_secondary))
                        if (tick >= until) {
                            sendAgainTimerView.isEnabled = true
                            sendAgainTimerView.text = getString(R.string.confirmation_send_again)
                            elapsedSeconds = 0L
                            // Storing a zero bank and resetting the counter makes onDestroy save
                            // 0, so a resumed timer unlocks on its first tick.
                            prefs.edit().putLong(TIME_BANK, 0L).apply()
                            this.unsubscribe()
                        }
                    }
                })
    }

    /**
     * Hides the checkboxes only for a non-null form that exists and is not a draft. Both branches
     * then re-evaluate the enter button for the new visibility.
     */
    private fun updateCheckBoxVisibility() {
        val form = checkAccountForm
        if (form != null && form.isExist && !form.isDraft) {
            checkBoxContainer.visibility = View.GONE
            updateEnterButton()
        } else {
            checkBoxContainer.visibility = View.VISIBLE
            updateEnterButton()
        }
    }

    /**
     * Makes the terms word inside the sentence clickable and white; tapping it opens the terms
     * screen for a result.
     */
    private fun createTermsSpan(): SpannableString {
        val wordTerms = getString(R.string.enter_terms_confirm_word)
        val text = getString(R.string.enter_terms_confirm, wordTerms)
        val wordIndex = text.indexOf(wordTerms)
        val str = SpannableString(text)
        str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = TermsActivity.createOnlyShowIntent(this@ConfirmationActivity)
                startActivityForResult(intent, REQ_SHOW_TERMS_DOCS)
            }
        }, wordIndex, wordIndex + wordTerms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(ColorSpan(Color.WHITE), wordIndex, wordIndex + wordTerms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the terms screen ticks the terms box.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            REQ_SHOW_TERMS_DOCS -> {
                termsCheck.isChecked = true
            }
        }
    }

    /**
     * Each click listener gets the same DelayConfig delay and this activity, whose internal
     * members it reads.
     */
    private fun setupListeners() {
        enterButton.setOnClickListener(ConfirmClickListener(DelayConfig.delay, this))
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every edit redraws the mask and re-checks the enter button.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                applyCodeMask(s.toString(), codeHintView)
                updateEnterButton()
            }
        })
        codeHintView.setOnClickListener(ShowKeyboardClickListener(DelayConfig.delay, this))
        sendAgainTimerView.setOnClickListener(ResendClickListener(DelayConfig.delay, this))
        ageConfirmedCheck.setOnCheckedChangeAction { _ ->
            updateEnterButton()
        }
        termsCheck.setOnCheckedChangeAction { _ ->
            updateEnterButton()
        }
    }

    internal fun trackActionFromListener(action: String) {
        trackAction(action)
    }

    /**
     * Marks the entry for app review, signs the user in through AuthManager, and then calls
     * resetFirstLogin on the presenter.
     */
    override fun showUser(user: MyUser) {
        setAppReviewExtraDataOnEntry()
        AuthManager.login(user)
        presenter.resetFirstLogin()
    }

    /**
     * Enabling needs at least four typed characters and, while the checkboxes are visible, both of
     * them ticked. Hidden checkboxes count as satisfied.
     */
    private fun updateEnterButton() {
        val checkBoxesChecked = if (checkBoxContainer.visibility == View.VISIBLE) {
            ageConfirmedCheck.isChecked && termsCheck.isChecked
        } else true
        enterButton.isEnabled = checkBoxesChecked && codeInput.text.length >= 4
    }

    /**
     * Must run before applyCodeMask so that both spans exist.
     */
    private fun initSpans() {
        maskSpan = ProgressUnderlineSpan(
                7f.dpToPx(),
                ContextCompat.getColor(this, R.color.light_text_secondary),
                ContextCompat.getColor(this, android.R.color.white),
                1f.dpToPx().toFloat() / 2,
                2f.dpToPx().toFloat()
        )
        hintSpan = ColorSpan(Color.TRANSPARENT)
    }

    /**
     * Example: with a six-character mask and "12" typed, the text is "12" followed by the mask's
     * last four characters, those four are made transparent, and the progress is 2. Once the typed
     * length reaches the mask length, a single "0" is appended instead. The mask span covers only
     * the first character.
     */
    private fun applyCodeMask(s: String?, textView: TextView) {
        val enteredLength = s?.length ?: 0
        maskSpan?.setProgress(enteredLength)
        val endString = if (enteredLength <= codeStartMask.length - 1) codeStartMask.substring(enteredLength) else "0"
        val string = SpannableString((s ?: "") + endString)
        string.setSpan(hintSpan, enteredLength, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(maskSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = string
    }

    /**
     * Keys for the intent extras and the preferences; the request code matches the terms screen's
     * result in onActivityResult.
     */
    companion object {
        private const val EXTRA_IN_LOGIN = "EXTRA_IN_LOGIN"
        private const val EXTRA_IN_CURRENT_EMAIL = "EXTRA_IN_CURRENT_EMAIL"
        private const val EXTRA_CHECK_ACCOUNT_FORM = "EXTRA_CHECK_ACCOUNT_FORM"
        private const val TIME_BANK = "TIME_BANK"
        private const val DESTROY_TIME = "DESTROY_TIME"
        private const val CONFIRMATION_GUID = "CONFIRMATION_GUID"
        private const val REQ_SHOW_TERMS_DOCS = 121

        /**
         * Builds the intent for the code path. The login and the email flag chosen here decide the
         * first enter call and the header text.
         */
        fun createIntent(
                context: Context,
                login: String,
                isCurrentEmail: Boolean,
                checkAccountForm: CheckAccountForm): Intent {
            val intent = Intent(context, ConfirmationActivity::class.java)
            intent.putExtra(EXTRA_IN_LOGIN, login)
            intent.putExtra(EXTRA_IN_CURRENT_EMAIL, isCurrentEmail)
            intent.putExtra(EXTRA_CHECK_ACCOUNT_FORM, checkAccountForm)
            return intent
        }
    }
}
