/*
 * Shows the user's draft events and keeps the list in step with event-bus messages from the
 * creation and event screens. onCreate subscribes to three bus streams delivered on the main
 * thread and registers DraftEventsAdapter as a delegate, and onDestroy unsubscribes them. Loaded
 * pages arrive through showEvents, which replaces or extends the list depending on the refresh
 * flag, then picks between the main list and an "empty" state registered in onViewCreated. Row
 * clicks come back through openEvent, which opens the draft in EventActivity.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import com.gifteka.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class DraftEventsFragment: EventsListFragment(), DraftEventsAdapter.ItemClickCallback,
    DraftEventsPresenter.DraftEventsView
{
    // Held so onDestroy can unsubscribe; these subscriptions start in onCreate, before any view
    // exists.
    private var createSubscription: Subscription? = null
    private var replySubscription: Subscription? = null
    private var eventSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscribeEventCreated()
        subscribeCreateDone()
        subscribeEventDeleted()

        adapter.delegatesManager.addDelegate(DraftEventsAdapter(requireContext(), this))
    }

    override val screenName: String get() {
        return getString(R.string.analytics_screen_draft_events)
    }

    override fun createPresenter(): EventsPresenter {
        return DraftEventsPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = mainView.getParent() as ViewGroup
        // Inflated against mainView's parent for its layout params but not attached; the
        // cross-fade animator shows it when the "empty" state is selected.
        val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.empty_state_my_events, parent, false)
        emptyView.findViewById<Button>(R.id.btnCreateEvent)
            .setOnClickListener(CreateEventClickListener(DelayConfig.delay, emptyView, this))
        viewCrossFadeAnimator.addState("empty", emptyView)

        // Starts the first load only when the adapter holds no items yet.
        if (adapter.isEmpty) {
            loadMoreIfNeeded()
        }
    }

    override fun onDestroy() {
        createSubscription?.unsubscribe()
        createSubscription = null
        replySubscription?.unsubscribe()
        replySubscription = null
        eventSubscription?.unsubscribe()
        eventSubscription = null

        super.onDestroy()
    }

//Bus subscriptions

    private fun subscribeEventCreated() {
        createSubscription = MainApp.bus
            .observe(CreateEventActivity.DraftEventHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<CreateEventActivity.DraftEventHolder> {
                override fun call(holder: CreateEventActivity.DraftEventHolder) {
                    val event = holder.event
                    switchToMain()
                    MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()

                    // A newly created draft is inserted at the top and scrolled into view instead
                    // of reloading the list.
                    adapter.addItem(event, 0)
                    recyclerView.smoothScrollToPosition(0)
                }
            })
    }

    private fun subscribeCreateDone() {
        replySubscription = MainApp.bus
            .observe(CreateEventActivity.EventIdHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<CreateEventActivity.EventIdHolder> {
                override fun call(holder: CreateEventActivity.EventIdHolder) {
                    MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                    // If the finished event is one of the listed drafts it is just removed;
                    // otherwise the whole list is reloaded.
                    val pos = findEventPosition(holder.eventId)
                    if (pos != -1) {
                        adapter.removeItemAt(pos)
                        return
                    }

                    // Setting the flag before onRetry makes showEvents clear the old items when
                    // the reloaded page arrives.
                    refreshLayout.isRefreshing = true
                    onRetry()
                }
            })
    }

    private fun subscribeEventDeleted() {
        eventSubscription = MainApp.bus
            .observe(EventActivity.EventDeletedMessage::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<EventActivity.EventDeletedMessage> {
                override fun call(message: EventActivity.EventDeletedMessage) {
                    MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()
                    adapter.removeItemAt(findEventPosition(message.eventId))
                    // Switches to the empty state once the last draft has been removed.
                    if (adapter.isEmpty) {
                        switchTo("empty")
                    }

                }
            })
    }

    // Scans adapter items in order, skipping non-draft entries, and returns the index of the first
    // draft with the given id, or -1 if none matches; for drafts with ids 7 and 3 at indexes 0 and
    // 1, id 3 gives 1.
    private fun findEventPosition(id: Int): Int {
        for ((pos, item) in adapter.items.withIndex()) {
            if (item is DraftEvent) {
                if (item.id == id) {
                    return pos
                }
            }
        }

        return -1
    }

//DraftEventsPresenter.DraftEventsView

    override fun showEvents(events: List<DraftEvent>) {
        // The refreshing flag marks a reload from offset 0, so old items are cleared before the
        // new list is added; other results are further pages.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
            adapter.clear()
        }

        adapter.addItems(events)
        // The check covers the whole adapter, not just this page, so an empty later page leaves
        // the existing list showing.
        if (adapter.isEmpty) {
            switchTo("empty")
        } else {
            switchToMain()
        }
    }

//ItemClickCallback

    override fun openEvent(position: Int) {
        // The position comes from the clicked holder's adapterPosition, and the cast expects that
        // index to hold a DraftEvent.
        val event = adapter.getItem(position) as DraftEvent
        startActivity(EventActivity.createIntentBuilder(requireContext()).withDraftEvent(event).build())
    }
}
