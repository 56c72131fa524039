/*
 * Starts ACTION_VIEW for the parsed url; startActivity throws ActivityNotFoundException when no
 * app handles it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the url in the app the system picks for viewing it.
 */
fun Context.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
