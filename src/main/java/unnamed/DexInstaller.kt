/*
 * Installs the app's extra dex files through MultiDex.
 */
package unnamed

import android.content.Context
import android.support.multidex.MultiDex

object DexInstaller {
    fun install(context: Context) {
        MultiDex.install(context)
    }
}
