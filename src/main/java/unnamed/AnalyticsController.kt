/*
 * Fans screen and action events out to every registered AnalyticsSystem, in registration order,
 * through one list shared by the whole singleton. Pager tracking attaches a listener that reports
 * each selected page. Delayed tracking starts a one-second interval timer observed on the main
 * thread; its subscriber reports the action when the tick counter equals delaySeconds and then
 * unsubscribes. Nothing is buffered, so systems must be registered before events are sent.
 */
package unnamed

import android.support.v4.view.ViewPager
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.Subscriber
import rx.Subscription

object AnalyticsController {
    private var delaySeconds: Long = 3

    private val systems: MutableList<AnalyticsSystem> = ArrayList()

    /**
     * A duplicate registration adds the system twice, so it receives each event twice.
     */
    fun registerSystem(system: AnalyticsSystem) = systems.add(system)

    fun trackScreen(screenName: String) = systems.forEach { (it).trackScreen(screenName) }

    fun trackAction(screenName: String, action: String) = systems.forEach { (it).trackAction(screenName, action) }

    fun trackPagerScreens(viewPager: ViewPager) = viewPager.addOnPageChangeListener(PagerTrackingListener(viewPager))

    /**
     * The returned Subscription lets the caller cancel the timer before the action is reported.
     */
    fun trackActionDelayed(screenName: String, actionTitle: String): Subscription {
        return Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DelayedActionSubscriber(screenName, actionTitle))
    }

    interface ScreenTitleProvider {
        val screenName: String
    }

    interface AnalyticsPagerAdapter {
        fun getScreenTitleProvider(position: Int): ScreenTitleProvider?
    }

    // Ticks once per second and reports the action once the delay has passed
    private class DelayedActionSubscriber(private val screenName: String, private val action: String) : Subscriber<Long>() {
        override fun onCompleted() {
            // empty
        }

        override fun onError(e: Throwable) {
            // empty
        }

        override fun onNext(counter: Long?) {
            checkAndTrack(counter)
        }

        private fun checkAndTrack(counter: Long?) {
            val value = delaySeconds
            // interval emits 0, 1, 2 and so on, one value per second, starting after the first
            // second. With delaySeconds at 3, the match happens on the fourth tick, about four
            // seconds after subscribing.
            if (counter == value) {
                trackAction(screenName, action)
                unsubscribe()
            }
        }
    }
}
