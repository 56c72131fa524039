/*
 * Runs the sign-in entry screen. A user who is already logged in is sent straight to the main
 * screen, and this activity closes. Otherwise the screen sets up Facebook login and an email/phone
 * tab switcher. It hands the entered login to the presenter, which answers through
 * showAccountForm, or through showUser after a Facebook login. Results from the Facebook SDK and
 * from the country-code picker both come back through onActivityResult. All click listeners share
 * the debounced listener defined at the bottom.
 */
package biz.cylevik.gifteka.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.CheckAccountForm
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.auth.countries.CountriesCodesActivity
import biz.cylevik.gifteka.ui.auth.countries.CountryCode
import biz.cylevik.gifteka.ui.auth.password.InputPasswordActivity
import biz.cylevik.gifteka.ui.auth.signup.ConfirmationActivity
import biz.cylevik.gifteka.ui.auth.signup.terms.TermsActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gifteka.R
import unnamed.AuthManager
import unnamed.DelayConfig
import unnamed.hideKeyboard
import unnamed.FacebookAuth
import unnamed.LoginPresenter
import unnamed.LoginTypeSwitcher
import unnamed.showToastMessage

class EnterActivity : BaseActivity(), LoginPresenter.LoginView {

    /**
     * These views are looked up on first use, so they can only be touched after setContentView has
     * run.
     */
    private val btnNext: Button by lazy { findViewById<Button>(R.id.btnEnter) }
    private val etLogin: EditText by lazy { findViewById<EditText>(R.id.etLogin) }
    private val tilLogin by lazy { findViewById<TextInputLayout>(R.id.tilLogin) }
    private val tvCountryCode: TextView by lazy { findViewById<TextView>(R.id.tvCountryCode) }
    private val vgEmailSelect: ViewGroup by lazy { findViewById<ViewGroup>(R.id.vgEmailSelect) }
    private val vgPhoneSelect: ViewGroup by lazy { findViewById<ViewGroup>(R.id.vgPhoneSelect) }
    private val vEmailUnderline: TextView by lazy { findViewById<TextView>(R.id.tvEmailUnderline) }
    private val vPhoneUnderline: TextView by lazy { findViewById<TextView>(R.id.tvPhoneUnderline) }
    private val btnFacebook: AppCompatButton by lazy { findViewById<AppCompatButton>(R.id.btnFacebook) }

    private lateinit var callbackManager: CallbackManager
    private lateinit var emailPhoneHelper: LoginTypeSwitcher

    /**
     * Starts true to match selectEmailTab in onCreate. It is passed to the next screens so they
     * know whether the identifier is an email or a phone number.
     */
    private var emailSelected = true

    /**
     * The presenter calls back into this activity through the LoginView methods, and its
     * subscriptions are cleared in onDestroy.
     */
    private val presenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This check runs before setContentView and returns early, so in that case no views,
        // listeners or callbackManager are set up.
        if (AuthManager.isLoggedIn) {
            trackAction(getString(R.string.analytics_action_common_logged_in))
            startActivity(AuthManager.getMainIntent(this))
            finish()
            return
        }

        setContentView(R.layout.activity_enter)
        setupClickListeners()

        // The callback manager must exist before it is registered here and before onActivityResult
        // forwards results to it.
        callbackManager = FacebookAuth.createCallbackManager()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // A missing result, token or user id is passed on as an empty string.
                presenter.loginByFacebook(loginResult?.accessToken?.token ?: "", loginResult?.accessToken?.userId ?: "")
            }

            // Cancelling is ignored and shows no message.
            override fun onCancel() {

            }

            override fun onError(error: FacebookException?) {
                showToastMessage(getString(R.string.enter_social_error))
            }
        })

        emailPhoneHelper = LoginTypeSwitcher(vgEmailSelect, vgPhoneSelect, vEmailUnderline, vPhoneUnderline, tvCountryCode, etLogin, tilLogin)
        emailPhoneHelper.selectEmailTab()
        assignScreenName(getString(R.string.analytics_screen_auth))
    }

    private fun setupClickListeners() {
        btnFacebook.setDebouncedClickListener {
            trackAction(getString(R.string.analytics_screen_auth_facebook))
            FacebookAuth.login(this@EnterActivity)
        }
        btnNext.setDebouncedClickListener {
            // Only a zero length is rejected here. Input of two spaces has length 2, so it passes
            // and reaches checkAccount as an empty string after trim.
            if (etLogin.text.length == 0) {
                tilLogin.isErrorEnabled = true
                tilLogin.error = getString(R.string.confirmation_login_is_empty_error)
            } else {
                tilLogin.isErrorEnabled = false
                presenter.checkAccount(etLogin.text.toString().trim())
            }
        }

        vgEmailSelect.setDebouncedClickListener {
            // The order matters: set the mode, flip the flag, then switch the input with the new
            // flag. Tapping the tab that is already active does nothing.
            if (!emailSelected) {
                emailPhoneHelper.setEmailMode()
                emailSelected = true
                emailPhoneHelper.switchInputMode(emailSelected)
            }
        }

        vgPhoneSelect.setDebouncedClickListener {
            if (emailSelected) {
                emailPhoneHelper.setPhoneMode()
                emailSelected = false
                emailPhoneHelper.switchInputMode(emailSelected)
            }
        }
        tvCountryCode.setDebouncedClickListener {
            // Request code 111 is the code matched in onActivityResult.
            startActivityForResult(CountriesCodesActivity.getLaunchIntent(this@EnterActivity), 111)
        }
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to Facebook before the resultCode check, so Facebook login
        // results still reach its callback when they are not RESULT_OK.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            111 -> {
                // If the data or the extra is missing, nothing changes. Otherwise the picked code
                // is put into the phone input.
                val countryCode = data?.getParcelableExtra<CountryCode>("EXTRA_OUT_COUNTRY_CODE")
                countryCode?.let { emailPhoneHelper.setPhoneNumber(it.code) }
            }
        }
    }

    override fun showUser(user: MyUser) {
        // On a first login, the terms screen opens with a slide animation and this activity stays
        // open. Otherwise the user is logged in and this screen closes.
        if (user.firstLogin) {
            startActivity(TermsActivity.createIntent(this, user))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } else {
            trackAction(getString(R.string.analytics_action_facebook_logged_in))
            hideKeyboard()
            AuthManager.login(user)
            finish()
        }
    }

    override fun showAccountForm(checkAccountForm: CheckAccountForm) {
        // The identifier is read again from the field when the reply arrives, not taken from the
        // value sent to checkAccount.
        val identifier = etLogin.text.toString().trim()
        // The password screen opens only when the account exists and has a password. Every other
        // case goes to confirmation.
        if (checkAccountForm.isExist && checkAccountForm.hasPassword) {
            startActivity(InputPasswordActivity.getLaunchIntent(this, identifier, emailSelected, checkAccountForm))
        } else {
            startActivity(ConfirmationActivity.createIntent(this, identifier, emailSelected, checkAccountForm))
        }
    }

    companion object
}

// Ignores further clicks until the delay has passed after a handled click.
private inline fun View.setDebouncedClickListener(delay: Long = DelayConfig.delay, crossinline action: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var enabled = true

        // Each listener keeps its own flag. With a delay of 500 ms, a second tap at 200 ms is
        // dropped and a tap at 600 ms is handled.
        override fun onClick(view: View) {
            if (enabled) {
                enabled = false
                action(view)
                // The flag is re-enabled through the view's message queue after the action has
                // already run.
                view.postDelayed({ enabled = true }, delay)
            }
        }
    })
}
