/*
 * Supplies the user-profile tabs of a pager for one userId and remembers each page it creates, so
 * analytics can ask that page for a screen title. The tab count and the tab titles both come from
 * the pages array.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray

class TabsPagerAdapter(fragmentManager: FragmentManager, private val pages: Array<String>, private val userId: Int) : FragmentPagerAdapter(fragmentManager), AnalyticsController.AnalyticsPagerAdapter {

    /**
     * getItem fills this map, keyed by tab position; asking for an index whose page has not been
     * created yet gives null from getScreenTitleProvider.
     */
    private val fragments = SparseArray<AnalyticsController.ScreenTitleProvider>()

    override fun getScreenTitleProvider(index: Int): AnalyticsController.ScreenTitleProvider? {
        return fragments.get(index)
    }

    /**
     * Positions 0 to 3 map to events, wishes, contacts and memorable dates, all built for the same
     * userId. Each new fragment replaces the earlier entry at its position in the map, and any
     * other position returns null.
     */
    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        when (position) {
            0 -> fragments.put(position, EventsListFragment.newEventsList(userId).also { fragment = it })
            1 -> fragments.put(position, OtherProfileWishesFragment.newInstance(userId).also { fragment = it })
            2 -> fragments.put(position, UserContactsFragment.create(userId).also { fragment = it })
            3 -> fragments.put(position, MemorableDateListFragment.newInstance(userId).also { fragment = it })
        }
        return fragment
    }

    /**
     * Count and titles share the pages array, so the title at index i labels the page that
     * getItem(i) builds.
     */
    override fun getCount() = pages.size

    override fun getPageTitle(position: Int): CharSequence {
        return pages[position]
    }
}
