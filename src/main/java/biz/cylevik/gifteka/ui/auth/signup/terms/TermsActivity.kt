/*
 * Shows the terms text from an HTML string resource with tappable links, and handles the agree
 * button in one of three modes chosen by the intent extra that a companion factory sets. In
 * view-only mode, agreeing returns RESULT_OK and closes the screen. Otherwise, a passed user is
 * logged in through AuthManager and the presenter's first-login flag is reset, while passed
 * deep-link data goes to the presenter's completeEnterByUrl. The click listener blocks repeat taps
 * for DelayConfig.delay, and onDestroy clears the presenter's subscriptions.
 */
package biz.cylevik.gifteka.ui.auth.signup.terms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.AuthManager
import unnamed.DelayConfig
import unnamed.UrlEnterPresenter
import unnamed.UrlEnterPresenter.UrlEnterView
import unnamed.getDrawable

class TermsActivity : BaseActivity(), UrlEnterView {

    private lateinit var textView: TextView
    private lateinit var tvAgree: TextView

    /**
     * Built with this activity as its view; onDestroy clears its subscriptions before the activity
     * is torn down.
     */
    private val presenter = UrlEnterPresenter(this)
    /**
     * Lazy because an Activity's intent is only attached after construction, so it is first read
     * on a click; if the extra is missing it is false.
     */
    private val isOnlyShowLazy = lazy { intent.getBooleanExtra(EXTRA_ONLY_SHOW, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        textView = findViewById(R.id.tvText)
        tvAgree = findViewById(R.id.tvAgree)
        toolbar?.apply {
            setTitleTextColor(ContextCompat.getColor(this@TermsActivity, R.color.light_text_primary))
            // mutate() gives this icon its own state, so the white tint does not spread to other
            // users of the same drawable resource.
            val drawable = getDrawable(R.drawable.ic_clear, this@TermsActivity).mutate()
            DrawableCompat.setTint(drawable, Color.WHITE)
            navigationIcon = drawable
        }

        textView.apply {
            linksClickable = true
            // Without a LinkMovementMethod, links in the parsed HTML would show but would not
            // respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            val terms = getString(R.string.terms)
            // API 24 and above take the flag-based overload; older versions only have the
            // one-argument form.
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(terms, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(terms)
        }

        setupAgreeButton()
        assignScreenName(getString(R.string.analytics_screen_auth_terms))
    }

    private fun setupAgreeButton() {
        tvAgree.setOnClickListener(
            AgreeClickListener(DelayConfig.delay, this)
        )
    }

    /**
     * Logs the user in first, then resets the first-login flag through the presenter.
     */
    override fun showUser(user: MyUser) {
        AuthManager.login(user)
        presenter.resetFirstLogin()
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun isOnlyShow() = isOnlyShowLazy.value

    // Ignores further clicks until the delay has passed
    private class AgreeClickListener(private val delay: Long,
                                     private val activity: TermsActivity) : View.OnClickListener {

        /**
         * Held per listener instance, so only taps on this button are throttled.
         */
        private var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                // View-only mode returns RESULT_OK and finishes without logging in or tracking
                // anything.
                if (activity.isOnlyShow()) {
                    activity.apply {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    // These two checks are separate ifs, so an intent carrying both extras would
                    // run both paths; each factory sets only one of them.
                    if (activity.intent.hasExtra(EXTRA_IN_USER)) {
                        activity.trackAction(activity.getString(R.string.analytics_action_facebook_logged_in))
                        val user = activity.intent.getParcelableExtra<MyUser>(EXTRA_IN_USER)
                        activity.showUser(user)
                    }
                    if (activity.intent.hasExtra(EXTRA_IN_DATA_STRING)) {
                        activity.trackAction(activity.getString(R.string.analytics_action_confirm_code))
                        val dataString = activity.intent.getStringExtra(EXTRA_IN_DATA_STRING)
                        activity.presenter.completeEnterByUrl(dataString)
                    }
                }
                // Taps are enabled again after the delay even if the activity has finished. With a
                // delay of 1000, a second tap 300 ms after the first is ignored, and one at 1200
                // ms is handled.
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }

    companion object {

        /**
         * Keys shared between the factories below and the listener that reads them.
         */
        private const val EXTRA_IN_USER = "EXTRA_IN_USER"
        private const val EXTRA_IN_DATA_STRING = "EXTRA_IN_DATA_STRING"
        private const val EXTRA_ONLY_SHOW = "EXTRA_ONLY_SHOW"

        /**
         * Opens the terms for reading only; the caller gets RESULT_OK when the user agrees.
         */
        fun createOnlyShowIntent(context: Context): Intent {
            val intent = Intent(context, TermsActivity::class.java)
            intent.putExtra(EXTRA_ONLY_SHOW, true)
            return intent
        }

        /**
         * The user is put as a parcelable and read back with getParcelableExtra when the user
         * agrees.
         */
        fun createIntent(context: Context, user: MyUser): Intent {
            val intent = Intent(context, TermsActivity::class.java)
            intent.putExtra(EXTRA_IN_USER, user)
            return intent
        }

        /**
         * The raw deep-link string is passed unchanged to completeEnterByUrl when the user agrees.
         */
        fun createDeepLinkIntent(context: Context, deepLinkData: String): Intent {
            val intent = Intent(context, TermsActivity::class.java)
            intent.putExtra(EXTRA_IN_DATA_STRING, deepLinkData)
            return intent
        }
    }
}
