/*
 * Reports whether the device's primary locale language is Russian.
 */
package unnamed

import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import java.util.Locale

object LocaleUtils {

    private fun getCurrentLocale(resources: Resources): Locale {
        // From API 24 the configuration holds a locale list whose first entry is the primary one;
        // older releases expose only the single deprecated locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale
        }
    }

    fun isRussianLocale(resources: Resources): Boolean {
        // Only the language is compared, so ru with any region counts.
        return TextUtils.equals(getCurrentLocale(resources).language, Locale("ru", "RU").language)
    }
}
