/*
 * Application entry point that runs DexInstaller in attachBaseContext, then initialises crash
 * reporting, settings, the REST client, image loading, the Facebook SDK and analytics in onCreate.
 * It exposes a static reference to itself, a shared event bus and a lazily built AppComponent.
 * Activity lifecycle callbacks fetch the new-feeds count on each resume for a logged-in user and
 * cancel it on each pause. They also post a SessionEvent on the bus when the same activity comes
 * back after more than five seconds away.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import biz.cylevik.gifteka.data.network.RestApi
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco
import java.util.concurrent.TimeUnit
import unnamed.AnalyticsController
import unnamed.AppComponent
import unnamed.AppInitializer
import unnamed.AuthManager
import unnamed.DexInstaller
import unnamed.FeedCounter
import unnamed.GoogleAnalyticsSystem
import unnamed.KitInitializer
import unnamed.RxBus
import unnamed.SettingsStore
import unnamed.launchIntent

class MainApp : Application() {

    /**
     * Created in onCreate; fetched on resume for logged-in users and cancelled on every pause.
     */
    lateinit var loadCountInAppFeedsInteractor: FeedCounter


    /**
     * Built on first request by getAppComponent rather than in onCreate.
     */
    private var appComponent: AppComponent? = null

    private fun buildAppComponent(): AppComponent {
        return AppComponent(this)
    }


    override fun onCreate() {
        super.onCreate()

        // Assigned before the initialisers run; instance and launchIntent throw if read before
        // this point.
        instance = this

        KitInitializer.init(this, Crashlytics())
        SettingsStore.init(this)
        RestApi.init(this, AuthManager.getAuthenticator())
        loadCountInAppFeedsInteractor = FeedCounter()
        AppInitializer.init(this)
        Fresco.initialize(this)
        FacebookSdk.sdkInitialize(this)
        initAnalytics(this)
        registerLifecycleCallbacks()
    }


    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            // Incremented before posting, so the first SessionEvent carries 1.
            private var sessionCount: Int = 0
            private var pausedAt: Long = 0
            private val timeoutMillis = TimeUnit.SECONDS.toMillis(5)
            // Hash of the last resumed activity, -1 until the first resume.
            private var lastActivityHash: Int = -1

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                if (AuthManager.isLoggedIn)
                    loadCountInAppFeedsInteractor.fetchNewFeedsCount()

                // the same activity coming back after the timeout starts a new session
                if (lastActivityHash == activity.hashCode() && SystemClock.elapsedRealtime() - pausedAt > timeoutMillis) {
                    // For example, paused at 100000 ms and resumed at 106000 ms gives 6000 > 5000,
                    // so a session is posted; a resume at 103000 ms is not.
                    bus.post(SessionEvent(++sessionCount))
                }
                // Updated on every resume, so resuming a different activity than the last one
                // never posts a session.
                lastActivityHash = activity.hashCode()
            }

            override fun onActivityPaused(activity: Activity) {
                // Read on the next resume; the feed count fetch cancelled here restarts there if
                // AuthManager.isLoggedIn.
                pausedAt = SystemClock.elapsedRealtime()
                loadCountInAppFeedsInteractor.cancel()
            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })
    }

    private fun initAnalytics(application: Application) {
        AnalyticsController.registerSystem(GoogleAnalyticsSystem(application))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext is called by the framework before onCreate, so this runs ahead of
        // every initialiser there.
        DexInstaller.install(this)
    }


    /**
     * Posted on bus with a running count that starts at 1.
     */
    class SessionEvent(val sessionNumber: Int)


    companion object {
        lateinit var instance: MainApp
            private set
        val bus = RxBus<Any>()


        val launchIntent: Intent
            get() = instance.launchIntent

        /**
         * Casts the application context, so the caller's app must be a MainApp; the component is
         * created once and then cached on the app instance.
         */
        fun getAppComponent(context: Context): AppComponent {
            val app = context.applicationContext as MainApp
            if (app.appComponent == null) {
                app.appComponent = app.buildAppComponent()
            }
            return app.appComponent!!
        }

    }
}
