/*
 * Subclass of HttpProxyCacheServer built from the application context, with no behaviour of its
 * own.
 */
package unnamed

import android.app.Application
import com.danikula.videocache.HttpProxyCacheServer

class AppComponent(application: Application) : HttpProxyCacheServer(application)
