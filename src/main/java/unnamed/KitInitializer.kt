/*
 * Collects the Crashlytics instances passed to init in one process-wide list; each call appends,
 * keeping duplicates.
 */
package unnamed

import android.content.Context
import com.crashlytics.android.Crashlytics

object KitInitializer {
    private val kits = ArrayList<Crashlytics>()

    fun init(context: Context, vararg kits: Crashlytics) {
        this.kits.addAll(kits)
    }
}
