package unnamed

import android.app.Application

class GoogleAnalyticsSystem(context: Application) : AnalyticsSystem() {

    private val tracker: ahr = aho.a(context).a("UA-00000000-0")

    /**
     * Both methods pass the screen name to the tracker before sending the built event.
     */
    override fun trackScreen(screenName: String) {
        tracker.a(screenName)
        tracker.a(ahp.c().a())
    }

    override fun trackAction(screenName: String, action: String) {
        tracker.a(screenName)
        tracker.a(ahp.a().a("Action").b(action).a())
    }
}
