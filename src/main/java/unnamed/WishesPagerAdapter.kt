/*
 * Backs the wishes pager with two index-aligned lists, one of prebuilt page fragments and one of
 * tab titles, filled in order by chained addPage calls. For analytics, it exposes each page as a
 * ScreenTitleProvider when the page's fragment implements that interface.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import unnamed.AnalyticsController.AnalyticsPagerAdapter
import unnamed.AnalyticsController.ScreenTitleProvider

class WishesPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager), AnalyticsPagerAdapter {

    /**
     * The lists share indexes, and addPage is the only place that adds to either, so both always
     * have the same size.
     */
    private val titles = ArrayList<String>()

    private val fragments = ArrayList<Fragment>()

    /**
     * Returns the stored instance rather than creating one. A position outside 0 until getCount
     * throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    fun addPage(fragment: Fragment, title: String): WishesPagerAdapter {
        fragments.add(fragment)
        titles.add(title)
        return this
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * If the fragment at position 2 doesn't implement ScreenTitleProvider, for example, the result
     * is null.
     */
    override fun getScreenTitleProvider(position: Int): ScreenTitleProvider? {
        return if (fragments[position] is ScreenTitleProvider) {
            fragments[position] as ScreenTitleProvider
        } else null
    }
}
