/*
 * Supplies the profile tab pages: position 0 builds a profile form, position 1 a memorable-date
 * list, and any other position yields null. The page count and the titles both come from the
 * my_profile_tabs string array.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.content.Context
import com.gifteka.R

class ProfileTabsAdapter(fragmentManager: FragmentManager, context: Context) : FragmentPagerAdapter(fragmentManager) {

    private val context = context

    private val tabTitles = context.resources.getStringArray(R.array.my_profile_tabs)

    override fun getItem(position: Int): Fragment? {
        if (position == FIRST_TAB) {
            return ProfileFormFragment.createInstance()
        } else if (position == SECOND_TAB) {
            return MemorableDateListFragment.newInstance()
        }
        return null
    }

    override fun getCount(): Int {
        return tabTitles.size;
    }

    /**
     * Indexes the same array that getCount sizes, so every counted position has a title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    companion object {
        private val FIRST_TAB = 0
        private var SECOND_TAB = 1
    }

}
