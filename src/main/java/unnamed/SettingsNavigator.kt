/*
 * Builds an application-details settings intent whose package URI names the caller's own package,
 * and starts it from the given context.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system settings page of this app, where denied permissions can be granted.
 */
object SettingsNavigator {

    fun openAppSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // For example, the package name a.b gives the URI package:a.b.
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }
}
