/*
 * Shows event lists in a ViewPager with custom tab views from EventsPagerAdapter, plus a FAB that
 * opens event type selection. The FAB hides whenever the pager leaves the idle state. It shows
 * again only when scrolling settles on tab 0 or 1 and that tab's EventsListFragment is showing its
 * main content. Child screens can ask for the same check through updateFabVisibility. The FAB also
 * moves with snack bar visibility through a subscription that lives from onViewCreated to
 * onDestroyView.
 */
package unnamed

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity
import com.gifteka.R
import rx.Subscription
import rx.functions.Action1

/**
 * Hosts the event tabs and the add FAB. The FAB follows whether the current tab's EventsListFragment
 * is showing its main content.
 */
class EventsFragment : BellToolbarFragment(), EventsFragmentCallback {

    private lateinit var fab: FloatingActionButton

    private lateinit var viewPager: ViewPager
    private var pagerAdapter: EventsPagerAdapter? = null
    private var subscription3: Subscription? = null

    companion object EventsFragmentFactory {
        fun newInstance() = EventsFragment()
    }

    override fun getTitle(): String = getString(R.string.events_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab = view.findViewById(R.id.fabAdd)

        bindBellView(view)
        viewPager = view.findViewById(R.id.vpEvents)
        // A tap clears enabled, and the posted runnable restores it after DelayConfig.delay, so a
        // quick double tap starts the activity only once.
        fab.setOnClickListener(object : View.OnClickListener {
            val delay = DelayConfig.delay
            private var enabled = true

            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    startActivity(SelectEventTypeActivity.createIntent(requireContext()))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // The adapter is assigned before the scroll listener and the tab setup, because both read
        // it.
        pagerAdapter = EventsPagerAdapter(childFragmentManager, requireContext())
        viewPager.adapter = pagerAdapter
        viewPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // Only tabs 0 and 1 hold EventsListFragment. When another tab settles,
                        // nothing is changed here.
                        if (viewPager!!.currentItem == 0 || viewPager!!.currentItem == 1) {
                            val fragment = pagerAdapter?.getScreenTitleProvider(viewPager!!.currentItem) as? EventsListFragment
                            if (fragment?.isShowingMain == true) {
                                fab.show()
                            }
                        }
                    }
                    else -> {
                        // Any dragging or settling state hides the FAB, so after a scroll that
                        // ends on tab 2 it stays hidden.
                        fab.hide()
                    }
                }
            }
        })

        val layout = view.findViewById<TabLayout>(R.id.tabEvents)
        layout.setupWithViewPager(viewPager)
        // Custom views are set after setupWithViewPager, since that call rebuilds the tabs from
        // the adapter and would drop views set earlier.
        for (i in 0 until layout.tabCount) {
            val tab = layout.getTabAt(i)
            tab?.setCustomView(pagerAdapter!!.getTabView(i))
        }
        AnalyticsController.trackPagerScreens(viewPager!!)

        SnackBarController.raiseFabForSnackBar(fab)
        // Kept in a field so onDestroyView can end it; each onViewCreated makes a new one.
        this.subscription3 = SnackBarController.visibilityRelay
                .observe(SnackBarController.VisibilityEvent::class.java)
                .subscribe(object : Action1<SnackBarController.VisibilityEvent> {
                    override fun call(event: SnackBarController.VisibilityEvent) {
                        SnackBarController.updateFabPosition(fab, event.visible)
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribing stops snack bar events from reaching the FAB of a destroyed view. Nulling
        // the field makes a repeated call skip the unsubscribe.
        if (subscription3 != null) {
            subscription3!!.unsubscribe()
            subscription3 = null
        }
    }

    /**
     * Unlike the scroll listener, this also hides the FAB when the current tab is not a list
     * showing its main content.
     */
    override fun updateFabVisibility() {
        if (isCurrentFragmentFiltered) {
            fab.show()
        } else {
            fab.hide()
        }
    }

    /**
     * False when no fragment is recorded for the current index yet, or when the fragment is not an
     * EventsListFragment, as with the invites tab.
     */
    private val isCurrentFragmentFiltered: Boolean
        get() {
            val fragment = pagerAdapter?.getScreenTitleProvider(viewPager!!.currentItem) as? EventsListFragment
            return fragment?.isShowingMain == true
        }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.events_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the calendar item is handled here; any other item goes to the superclass.
        return if (item.itemId == R.id.action_calendar) {
            getNavigator().pushFragment(CalendarFragment.newInstance())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
