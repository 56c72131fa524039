/*
 * Builds a SENDTO mailto: intent, fills in recipient, subject and body, and starts it through a
 * chooser.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the user's mail app with a prefilled message.
 */
object Mailer {

    fun sendEmail(context: Context, to: String, subject: String = "", body: String = "") {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // An empty address leaves EXTRA_EMAIL out; subject and body are always put, empty by
        // default.
        if (to.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
