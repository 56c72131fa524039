/*
 * Backs a ViewPager with a replaceable list of event fragments. It supplies the pages, titles
 * taken from each fragment's titleId, and, for analytics, the fragment itself when it implements
 * ScreenTitleProvider. setTabs swaps the list and notifies the pager. getItemPosition then keeps
 * fragments still in the list and lets the pager drop the rest.
 */
package unnamed

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import unnamed.AnalyticsController.AnalyticsPagerAdapter
import unnamed.AnalyticsController.ScreenTitleProvider

class EventPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager), AnalyticsPagerAdapter {

    private val pages = arrayListOf<BaseEventFragment>()

    fun setTabs(tabs: List<BaseEventFragment>) {
        pages.clear()
        pages.addAll(tabs)
        notifyDataSetChanged()
    }

    /**
     * POSITION_NONE makes FragmentStatePagerAdapter remove fragments missing from the new list
     * after setTabs. Fragments that remain are treated as unmoved, even if their index changed.
     */
    override fun getItemPosition(page: Any): Int {
        return if (pages.contains(page)) PagerAdapter.POSITION_UNCHANGED else PagerAdapter.POSITION_NONE
    }

    override fun getItem(i: Int): Fragment {
        return getTab(i)
    }

    fun getTab(position: Int) : BaseEventFragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return context.getString(pages[position].titleId)
    }

    override fun getScreenTitleProvider(position: Int): ScreenTitleProvider? {
        val fragment = pages[position]
        return if (fragment is ScreenTitleProvider) fragment else null
    }

    /**
     * Returns the index of the first tab that is an instance of clazz, or -1 when no tab matches.
     */
    fun <T> indexOfTab(clazz: Class<T>): Int {
        for (i in pages.indices) {
            val fragment = pages[i]
            if (clazz.isInstance(fragment)) {
                return i
            }
        }
        return -1
    }

    companion object
}
