/*
 * Swaps fragments in one container for a bottom-navigation screen. selectTab maps a menu id to a
 * new root fragment, clears any pushed fragments and replaces the container. pushFragment places a
 * fragment on top with a back-stack entry. currentFragment holds the last tab root only, because
 * pushFragment does not change it. previousFragment records what was current at the last push.
 */
package unnamed

import android.support.v4.app.FragmentManager
import android.util.Log
import com.gifteka.R
import it.sephiroth.android.library.bottomnavigation.BottomNavigation

class FragmentNavigator(private val fragmentManager: FragmentManager, private val containerId: Int,
                        private val bottomBar: BottomNavigation) {

    companion object {
        private val TAG = FragmentNavigator::class.java.simpleName
    }

    private var previousFragment: BellToolbarFragment? = null
    private var currentFragment: BellToolbarFragment? = null

    fun getCurrentFragment(): BellToolbarFragment? {
        Log.d(TAG, "getCurrentFragment:: currentFragment = $currentFragment")
        return currentFragment
    }

    private fun popBackStack(backStackCount: Int) {
        // Pops the newest entry inclusively: with 2 entries, index 1 (the top) is popped and the
        // first stays.
        val entry = fragmentManager.getBackStackEntryAt(backStackCount - 1)
        fragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun selectTab(selectedMenuItem: Int, updateTabIndicator: Boolean = false) {
        val fragment = when (selectedMenuItem) {
            R.id.nav_contacts -> ContactsFragment.create()
            R.id.nav_wishes -> WishesFragment.newInstance()
            R.id.nav_events -> EventsFragment.newInstance()
            R.id.nav_news -> NewsFragment.newInstance()
            R.id.nav_profile -> MyProfileFragment.newInstance()
            else -> return
        }
        val count = fragmentManager.backStackEntryCount
        val curFragment = getCurrentFragment()
        // Re-selecting the shown tab discards the new fragment. It pops only the top pushed
        // fragment, or does nothing when no fragment has been pushed.
        if (curFragment?.javaClass == fragment.javaClass) {
            if (count > 0) {
                popBackStack(count)
            }
            return
        }
        currentFragment = fragment
        if (count > 0) {
            // Popping inclusively from the first entry clears every pushed fragment at once; with
            // 3 entries, all 3 go.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // previousFragment is expected to have been set by an earlier pushFragment whenever
            // back-stack entries exist.
            fragmentManager.beginTransaction().remove(previousFragment!!).commit()
        }
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(containerId, fragment)
                .commit()
        if (updateTabIndicator) {
            // Finds the position of the chosen id among the menu items; for example, events in
            // [contacts, wishes, events] gives 2. If the id is absent, the result is -1 and the
            // selection is left unchanged.
            val index = (0 until bottomBar.menuItemCount).firstOrNull { bottomBar.getMenuItemId(it) == selectedMenuItem } ?: -1
            if (index != -1) {
                bottomBar.setSelectedIndex(index, true)
            }
        }
    }

    fun pushFragment(fragment: BellToolbarFragment) {
        previousFragment = currentFragment
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(containerId, fragment)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
    }
}
