/*
 * AnalyticsSystem backed by a Google Analytics tracker. Each call first sets the screen name on
 * the tracker and then sends either a screen-view hit or an event hit.
 */
package unnamed

import android.app.Application
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalyticsSystem(context: Application) : AnalyticsSystem() {

    private val tracker: Tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0")

    override fun trackScreen(screenName: String) {
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun trackAction(screenName: String, action: String) {
        tracker.setScreenName(screenName)
        // Events use the fixed category Action. The screen name set just above persists on the
        // tracker and is sent with this hit.
        tracker.send(HitBuilders.EventBuilder().setCategory("Action").setAction(action).build())
    }
}
