/*
 * Starts the ThreeTen date and time backport for the application, before any of its time classes
 * are used.
 */
package unnamed

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

object AppInitializer {
    fun init(application: Application) {
        AndroidThreeTen.init(application)
    }
}
