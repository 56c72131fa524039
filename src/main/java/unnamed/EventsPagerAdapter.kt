/*
 * Supplies three fixed event pages by position, and one tab view per title in the events_tabs
 * array, whose length sets the page count. Each fragment that getItem builds is recorded by index,
 * so the hosting fragment and analytics can look it up. Tab views are built lazily and cached. Tab
 * 2's icon works as an invites badge that is shown and animated, or removed, according to
 * BadgeEventInvitesCache.
 */
package unnamed

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.gifteka.R

class EventsPagerAdapter(fragmentManager: FragmentManager, val context: Context)
    : FragmentPagerAdapter(fragmentManager), AnalyticsController.AnalyticsPagerAdapter {

    /**
     * Loaded only on first use, which happens only when invites exist.
     */
    private val badgeAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.tab_badge_anim) }
    private val tabTitles = context.resources.getStringArray(R.array.events_tabs)

    private val fragments = SparseArray<AnalyticsController.ScreenTitleProvider>()
    private val tabViews = ArrayList<View?>()

    companion object EventsPagerAdapterCompanion {
        private val TAG = EventsPagerAdapter::class.java.simpleName
    }

    init {
        // One null is added per title so getTabView can assign by index; assigning past the end of
        // the list would throw.
        tabTitles.forEach { tabViews.add(null) }
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getScreenTitleProvider(position: Int): AnalyticsController.ScreenTitleProvider? {
        // Null until getItem has built the page at that position.
        return fragments[position]
    }

    /**
     * Positions past 2 get null.
     */
    override fun getItem(i: Int): Fragment? {
        return when (i) {
            0 -> {
                val fragment = EventsListFragment.newEventsList()
                fragments.put(i, fragment)
                fragment
            }
            1 -> {
                val fragment = EventsListFragment.newDraftEvents()
                fragments.put(i, fragment)
                fragment
            }
            2 -> {
                val invitesFragment = EventInvitesFragment.newInstance()
                fragments.put(i, invitesFragment)
                invitesFragment
            }
            else -> null
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }

    fun getTabView(i: Int): View {
        Log.d(TAG, "getTabView:: position = $i")
        // Caching keeps tabViews[2] as the same view given to the TabLayout, so later
        // updateInvitesTab calls change the visible badge.
        if (tabViews[i] == null) {
            tabViews[i] = createTabView(i)
        }
        return tabViews[i]!!
    }

    private fun createTabView(i: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.events_tab_layout, null)
        val ivTab: ImageView = view.findViewById(R.id.ivTab)
        Log.d(TAG, "createTabView:: position = $i")
        // Only tab 2 carries the badge. The other tabs keep the icon's space as INVISIBLE.
        if (i == 2) {
            updateInvitesTab(view)
        } else {
            ivTab.visibility = View.INVISIBLE
        }

        view.findViewById<TextView>(R.id.tvTitle).text = getPageTitle(i)
        return view
    }

    /**
     * With no argument, this updates the cached tab 2 view. It does nothing if that view has not
     * been built yet.
     */
    fun updateInvitesTab(view: View? = null) {
        val tabView = view ?: tabViews[2] ?: return
        val ivTab: ImageView = tabView.findViewById(R.id.ivTab)
        val haveInvites = BadgeEventInvitesCache.hasEventInvites()
        Log.d(TAG, "invalidateInvitesTab:: haveInvites = $haveInvites")
        // With invites the badge is visible and animates; without them it is GONE and its
        // animation is cleared.
        if (haveInvites) {
            ivTab.visibility = View.VISIBLE
            ivTab.startAnimation(badgeAnimation)
        } else {
            ivTab.visibility = View.GONE
            ivTab.clearAnimation()
        }
    }
}
