/*
 * Shows a list of events for either the current user or another user, depending on a screen type
 * stored in the arguments by the factory methods. That type picks the presenter, the empty-state
 * layout, whether search is offered and the analytics screen name. The presenter delivers results
 * through showEvents, which either replaces or appends adapter items and then switches the
 * cross-fade animator to the main, "empty" or "not_found" state registered in onViewCreated. On
 * the own-events screen, a bus subscription reloads the list when an event is created, and
 * onDestroy releases it. Search text arrives through a debounced listener and sets searchPending,
 * so the next results replace the list instead of extending it.
 */
package biz.cylevik.gifteka.ui.events.list

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity
import biz.cylevik.gifteka.ui.events.list.RealEventsListFragment.Companion.ScreenType
import biz.cylevik.gifteka.ui.events.show.EventActivity
import com.gifteka.R
import rx.functions.Action1
import rx.android.schedulers.AndroidSchedulers
import unnamed.EventsListFragment
import unnamed.EventsListPresenter
import unnamed.DelayConfig
import unnamed.EmptyStateHost
import unnamed.EventsAdapter
import unnamed.EventsPresenter
import android.support.v4.view.MenuItemCompat
import unnamed.MyEventsPresenter
import unnamed.DebouncedQueryListener
import rx.Subscription
import unnamed.UserEventsPresenter
import unnamed.createEmptyView

class RealEventsListFragment : EventsListFragment(), DebouncedQueryListener.Listener, EmptyStateHost,
    EventsAdapter.ItemClickListener, EventsListPresenter.EventsListView {

    lateinit var emptyText: TextView

    /**
     * This is read on first use, in onCreate. It throws if the fragment was not built by
     * newMyInstance or newUserInstance, because the arguments or the type would be missing.
     */
    private val screenType by lazy {
        arguments!!.getSerializable("EXTRA_IN_SCREEN_TYPE") as ScreenType
    }

    private val eventsPresenter: EventsListPresenter
        get() = presenter as EventsListPresenter

    private var searchView: SearchView? = null
    /**
     * Set when a search is started so that the next showEvents clears the old items before adding
     * the results.
     */
    private var searchPending: Boolean = false
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (screenType == ScreenType.MY) {
            subscribeToEventCreated()
        }
        setHasOptionsMenu(true)
        // The delegate is registered before any view exists, so the adapter can render Event items
        // once data arrives.
        adapter.delegatesManager.addDelegate(EventsAdapter(requireContext(), this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty-state views are inflated against the list's parent for layout params but not
        // attached. The animator owns them as named states.
        val parent = recyclerView.parent as ViewGroup
        when (screenType) {
            ScreenType.MY -> {
                val emptyState = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.empty_state_my_events, parent, false)

                emptyState.findViewById<View>(R.id.btnCreateEvent)
                    .setOnClickListener(CreateEventClickListener(
                        DelayConfig.delay,
                        emptyState,
                        this
                    ))

                // The state names "empty" and "not_found" must match the strings that showEvents
                // passes to switchTo.
                viewCrossFadeAnimator.addState("empty", emptyState)
            }

            ScreenType.OF_USER -> {
                val emptyState = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.empty_state_other_user_events, parent, false)
                viewCrossFadeAnimator.addState("empty", emptyState)
            }
        }

        val emptyView = createEmptyView(requireContext(), getString(R.string.events_search_empty))
        viewCrossFadeAnimator.addState("not_found", emptyView)
        loadMoreIfNeeded()
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    /**
     * Results are moved to the main thread because the handler touches views. The subscription is
     * kept so onDestroy can cancel it.
     */
    private fun subscribeToEventCreated() {
        subscription = MainApp.bus
            .observe(CreateEventActivity.EventIdHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Action1<CreateEventActivity.EventIdHolder> {
                override fun call(eventIdHolder: CreateEventActivity.EventIdHolder) {
                    onEventCreated(eventIdHolder)
                }

                fun onEventCreated(eventIdHolder: CreateEventActivity.EventIdHolder) {
                    MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                    // Marking the layout as refreshing makes the next showEvents clear the stale
                    // items instead of appending the reloaded ones.
                    this@RealEventsListFragment.refreshLayout.isRefreshing = true
                    onRetry()
                }
            })
    }

    override fun createPresenter(): EventsPresenter {
        return when (screenType) {
            ScreenType.MY -> MyEventsPresenter(this)
            ScreenType.OF_USER -> UserEventsPresenter(this, arguments!!.getInt("EXTRA_IN_USER_ID"))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.contacts_menu, menu)
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        searchView?.setOnQueryTextListener(DebouncedQueryListener(this, 750L, 2))
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Search is hidden on another user's events and shown only on the user's own list.
        menu.findItem(R.id.action_search)?.isVisible = screenType == ScreenType.MY
    }

    /**
     * This starts as "" so an initial empty query matches and returns early. It becomes null if a
     * null query arrives.
     */
    private var searchQuery: String? = ""
    override fun onQueryChanged(query: String?, isSubmitted: Boolean) {
        // The comparison uses trimmed text. For example, "cake " after "cake" is ignored, so
        // padding alone never starts a new search.
        if (query?.trim() == searchQuery) return

        searchQuery = query?.trim()
        // The emptiness check uses the raw query, not the trimmed one. Clearing the text rebuilds
        // the list from the presenter's events without a new load.
        if (TextUtils.isEmpty(query)) {
            searchView?.clearFocus()
            adapter.clear()
            showEvents(eventsPresenter.events)
        } else {
            if (isSubmitted) searchView?.clearFocus()
            searchPending = true
            switchToLoad()
            presenter.loadEvents(query = query)
        }
    }

    override fun onItemClick(position: Int) {
        if (screenType == ScreenType.MY) {
            trackAction(getString(R.string.analytics_action_event_touched))
        }

        // This cast throws if the item at the position is not an Event.
        val item = adapter.getItem(position) as Event
        startActivity(EventActivity.createIntentBuilder(requireContext()).withEvent(item).build())
    }

    override fun showEvents(events: List<Event>) {
        // A refresh or a search replaces the list. Otherwise the events are appended, as when
        // further pages load.
        if (refreshLayout.isRefreshing || searchPending) {
            searchPending = false
            refreshLayout.isRefreshing = false
            adapter.clear()
        }
        adapter.addItems(events)

        // An empty result reads as "no events" when no search text is set, and as "nothing found"
        // otherwise.
        if (adapter.isEmpty) {
            if (searchQuery.isNullOrEmpty()) {
                switchTo("empty")
            } else {
                switchTo("not_found")
            }
        } else {
            switchToMain()
        }
    }

    override val screenName: String
        get() = if (screenType == ScreenType.MY)
                getString(R.string.analytics_screen_my_events)
            else
                getString(R.string.analytics_screen_user_profile_events)

    companion object {

        fun newMyInstance(): RealEventsListFragment {
            val fragment = RealEventsListFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_IN_SCREEN_TYPE", ScreenType.MY)
            fragment.arguments = args

            return fragment
        }

        fun newUserInstance(userId: Int): RealEventsListFragment {
            val fragment = RealEventsListFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_IN_SCREEN_TYPE", ScreenType.OF_USER)
            args.putInt("EXTRA_IN_USER_ID", userId)
            fragment.arguments = args
            return fragment
        }

        enum class ScreenType { MY, OF_USER }
    }
}
