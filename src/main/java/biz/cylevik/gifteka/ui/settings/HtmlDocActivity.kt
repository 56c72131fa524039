/*
 * Displays an HTML document in a TextView whose links respond to taps. There are two entry paths.
 * A VIEW intent whose data scheme matches the deep-link scheme picks the document by its host, and
 * only the privacy-policy host is handled. Any other launch takes the string resource id, title
 * and analytics screen name from the extras written by createIntent.
 */
package biz.cylevik.gifteka.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.setHtmlText

class HtmlDocActivity : BaseActivity() {
    companion object {
        private const val EXTRA_IN_STRING_RES_ID = "EXTRA_IN_STRING_RES_ID"
        private const val EXTRA_IN_TITLE = "EXTRA_IN_TITLE"
        private const val EXTRA_IN_ANALYTICS_NAME = "EXTRA_IN_ANALYTICS_NAME"

        fun createIntent(context: Context, stringResId: Int, title: String, analyticsName: String): Intent {
            return Intent(context, HtmlDocActivity::class.java).apply {
                putExtra(EXTRA_IN_STRING_RES_ID, stringResId)
                putExtra(EXTRA_IN_TITLE, title)
                putExtra(EXTRA_IN_ANALYTICS_NAME, analyticsName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_doc)

        val tvText = findViewById<TextView>(R.id.tvText)
        tvText.linksClickable = true
        // Without LinkMovementMethod, links rendered from the HTML would show but ignore taps.
        tvText.movementMethod = LinkMovementMethod.getInstance()

        // The null check on data must come before the scheme is read, and the && short-circuit
        // keeps that order.
        if (Intent.ACTION_VIEW == intent.action
                && intent.data != null
                && intent.data.scheme == getString(R.string.deep_link_html_activity_scheme)) {

            // For any other host under this scheme, nothing is set and the view keeps its layout
            // defaults.
            if (intent.data.host == getString(R.string.deep_link_html_activity_host_privacy_policy)) {
                title = getString(R.string.settings_privacy)
                tvText.setHtmlText(getString(R.string.privacy))
                assignScreenName(getString(R.string.analytics_screen_privacy_policy))
            }
        } else {
            title = intent.getStringExtra(EXTRA_IN_TITLE)
            // getIntExtra falls back to 0 when the extra is absent, so this path relies on the
            // caller having used createIntent.
            tvText.setHtmlText(getString(intent.getIntExtra(EXTRA_IN_STRING_RES_ID, 0)))
            assignScreenName(intent.getStringExtra(EXTRA_IN_ANALYTICS_NAME))
        }
    }
}
