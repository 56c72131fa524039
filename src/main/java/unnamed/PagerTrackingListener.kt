/*
 * Reports a screen view to AnalyticsController each time a ViewPager page is selected, taking the
 * name from the adapter's provider for that position.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

internal class PagerTrackingListener(private val pager: ViewPager) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(position: Int) {
        // empty
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // empty
    }

    override fun onPageSelected(position: Int) {
        // The adapter must implement AnalyticsPagerAdapter, otherwise this cast throws
        // ClassCastException.
        val screenTitleProvider = (pager.adapter as AnalyticsController.AnalyticsPagerAdapter).getScreenTitleProvider(position)
        // Providers must be Fragments, or the cast throws. Pages whose fragment is not yet added
        // are skipped without tracking.
        if (screenTitleProvider != null && (screenTitleProvider as Fragment).isAdded) {
            AnalyticsController.trackScreen(screenTitleProvider.screenName)
        }
    }
}
