/*
 * Context helpers that read assets and raw resources into strings, look up resource ids by name
 * and fetch the app's launch intent.
 */
package unnamed

import android.content.Context
import android.content.Intent
import java.io.InputStream
import java.nio.charset.Charset

inline val Context.launchIntent: Intent
    get() = packageManager.getLaunchIntentForPackage(packageName)

/**
 * Reads the whole stream through a buffered reader and closes it afterwards, even when reading
 * fails. The default charset is UTF-8.
 */
fun InputStream.readText(charset: Charset = Charsets.UTF_8): String {
    return bufferedReader(charset).use { it.readText() }
}

inline fun Context.readAsset(name: String): String {
    return assets.open(name).readText()
}

fun Context.readRawResource(resourceId: Int): String {
    return resources.openRawResource(resourceId).readText()
}

/**
 * getIdentifier returns 0 when this package has no drawable with that name.
 */
inline fun Context.getDrawableId(name: String): Int {
    return resources.getIdentifier(name, "drawable", packageName)
}

inline fun Context.getStringId(name: String): Int = resources.getIdentifier(name, "string", packageName)
