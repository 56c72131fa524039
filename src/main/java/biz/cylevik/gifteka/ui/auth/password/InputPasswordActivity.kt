/*
 * Second login step: it takes the login, the email flag and the account-check form from its launch
 * Intent, asks for a password and signs the user in through PasswordLoginPresenter. Enter checks
 * the field locally, then hands the login and password to the presenter, which answers through
 * showUser. First-time users go on to the terms screen and this activity stays open. Other users
 * are tracked and logged in through AuthManager, and the activity finishes. The forgot-password
 * link passes the same three values on to the confirmation screen.
 */
package biz.cylevik.gifteka.ui.auth.password

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.CheckAccountForm
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.auth.signup.ConfirmationActivity
import biz.cylevik.gifteka.ui.auth.signup.terms.TermsActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.AuthManager
import unnamed.hideKeyboard
import unnamed.PasswordLoginPresenter
import unnamed.getDrawable
import unnamed.setOnClickAction

class InputPasswordActivity : BaseActivity(), PasswordLoginPresenter.PasswordLoginView {

    companion object Launcher {
        fun getLaunchIntent(
            context: Context,
            login: String,
            isEmailSelected: Boolean,
            checkAccountForm: CheckAccountForm
        ): Intent {
            // These extra keys must match the keys the lazy properties below read.
            return Intent(context, InputPasswordActivity::class.java).apply {
                putExtra("EXTRA_LOGIN", login)
                putExtra("EXTRA_IS_EMAIL_SELECTED", isEmailSelected)
                putExtra("EXTRA_CHECK_ACCOUNT_FORM", checkAccountForm)
            }
        }
    }

    /**
     * mutate() gives this activity its own drawable state, so placing it in the StateListDrawable
     * does not change other drawables loaded from the same resource.
     */
    private val icShowpassEntering: Drawable by lazy {
        getDrawable(R.drawable.ic_showpass_entering, this).mutate()
    }

    private val icHidepassEntering: Drawable by lazy {
        getDrawable(R.drawable.ic_hidepass_entering, this).mutate()
    }

    /**
     * These are read from the Intent only on first access, which happens after onCreate.
     */
    private val login: String by lazy { intent.getStringExtra("EXTRA_LOGIN") }
    private val isEmailSelected: Boolean by lazy { intent.getBooleanExtra("EXTRA_IS_EMAIL_SELECTED", false) }
    private val checkAccountForm: CheckAccountForm by lazy {
        intent.getParcelableExtra<CheckAccountForm>(
            "EXTRA_CHECK_ACCOUNT_FORM"
        )
    }
    /**
     * Created when the activity is constructed, with the activity as its view, before any views
     * are bound.
     */
    private val presenter = PasswordLoginPresenter(this)
    private lateinit var etPassword: EditText
    private lateinit var tilPassword: TextInputLayout
    private lateinit var btnEnter: Button
    private lateinit var tvForgotPassword: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_password)
        etPassword = findViewById(R.id.etPassword)
        tilPassword = findViewById(R.id.tilPassword)
        btnEnter = findViewById(R.id.btnEnter)
        tvForgotPassword = findViewById(R.id.tvForgotPassword)
        val backArrow = getDrawable(R.drawable.ic_arrow_back, this).mutate()
        DrawableCompat.setTint(backArrow, Color.WHITE)
        toolbar?.setNavigationIcon(backArrow)
        supportActionBar?.title = ""
        // Checked state of the toggle means the password is currently hidden
        val state = StateListDrawable()
        // StateListDrawable uses the first entry that matches, so the checked state must be added
        // before the empty catch-all set.
        state.addState(intArrayOf(android.R.attr.state_checked), icShowpassEntering)
        state.addState(intArrayOf(), icHidepassEntering)
        tilPassword.passwordVisibilityToggleDrawable = state
        setupListeners()
    }

    private fun setupListeners() {
        btnEnter.setOnClickAction {
            // An empty field shows an error and stops here without calling the presenter. A
            // non-empty field first clears any error shown earlier.
            if (etPassword.text.isEmpty()) {
                tilPassword.isErrorEnabled = true
                tilPassword.error = getString(R.string.confirmation_password_is_empty_error)
                return@setOnClickAction
            } else {
                tilPassword.isErrorEnabled = false
            }
            presenter.enterByPassword(login, etPassword.text.toString())
        }

        tvForgotPassword.setOnClickAction {
            startActivity(ConfirmationActivity.createIntent(this@InputPasswordActivity, login, isEmailSelected, checkAccountForm))
        }
    }

    /**
     * Called by the presenter with the user returned for this login.
     */
    override fun showUser(user: MyUser) {
        // On a first login this activity is not finished and stays in the back stack. Otherwise
        // the keyboard is hidden before the user is stored and the screen closes.
        if (user.firstLogin) {
            startActivity(TermsActivity.createIntent(this, user))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } else {
            trackAction(getString(R.string.analytics_action_password_logged_in))
            hideKeyboard()
            AuthManager.login(user)
            finish()
        }
    }
}
