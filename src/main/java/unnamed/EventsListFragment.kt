/*
 * A shared base for fragments that page through events. onCreate builds the presenter, and
 * onViewCreated binds the views, load and error handling, pull-to-refresh and the adapter. The
 * presenter loads a page on first need, on refresh, on retry and on each load-more callback.
 * switchTo records whether the main or empty state is showing and notifies the parent.
 * onDestroyView drops the presenter's subscriptions but keeps the presenter.
 */
package unnamed

import unnamed.AnalyticsController.ScreenTitleProvider
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.ui.events.list.RealEventsListFragment
import com.gifteka.R

/**
 * Base for paged event lists. It owns the shared adapter and pull-to-refresh, and reports main or
 * empty state to a parent fragment. Subclasses supply the presenter.
 */
abstract class EventsListFragment : BaseFragment(),
    LoadMoreAdapter.LoadMoreListener,
    ScreenTitleProvider,
    LoadStateHost
{
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    // This is also mainView, so the main state reveals the refresh layout together with its list.
    lateinit var refreshLayout: SwipeRefreshLayout
        protected set
    protected lateinit var recyclerView: RecyclerView
    lateinit var presenter: EventsPresenter

    // Starts false, so isShowingMain stays false until the first switch to "main".
    private var showingMain = false

    private var parentListener: EventsFragmentCallback? = null

    // Created with the fragment rather than the view, so items survive view recreation. This
    // fragment receives the adapter's load-more callbacks.
    protected val adapter: LoadMoreAdapter<Any> = LoadMoreAdapter<Any>(this)

    abstract fun createPresenter(): EventsPresenter

//Helper methods
    protected fun loadMoreIfNeeded() {
        // Only an empty adapter triggers a load, so coming back to a filled list does not fetch
        // again.
        if (adapter.isEmpty) {
            switchToLoad(true)
            presenter.loadEvents()
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The 8 dp bottom of the spacing rect is converted to pixels here, when the list is set
        // up.
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                0,
                1f,
                Rect(0, 0, 0, 8f.dpToPx())
            )
        )
        recyclerView.adapter = adapter
    }

    // A read-only view of showingMain, so that outside code can read the state but not set it.
    val isShowingMain
        get() = showingMain

//Overrides

    override val mainView: View
        get() = refreshLayout


//Object lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any view exists, so createPresenter must not touch view fields.
        presenter = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_event_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.srlEvents)
        recyclerView = view.findViewById(R.id.rvEvents)
        // Null when the parent fragment does not implement EventsFragmentCallback; state changes then go
        // unreported.
        parentListener = parentFragment as? EventsFragmentCallback

        // The default state is applied before bindLoadAndError wires up the load and error views.
        showDefaultState()
        bindLoadAndError(this, requireActivity())

        // A refresh reloads from offset 0. DraftEventsFragment.showEvents reads the refreshing
        // flag to clear old items.
        refreshLayout.setOnRefreshListener({
            presenter.loadEvents()
        })

        setupRecyclerView()
    }

    override fun onDestroyView() {
        // Presenter subscriptions end with the view, while the presenter itself lives until the
        // fragment is gone.
        presenter.clearSubscriptions()

        super.onDestroyView()
    }

//Switching

    override fun switchTo(state: String, silentTransition: Boolean) {
        super.switchTo(state, silentTransition)

        // Only "main" and "empty" change isShowingMain and notify the parent. Loading or error
        // states keep the last value.
        when (state) {
            "main" -> {
                showingMain = true
                this.parentListener?.updateFabVisibility()
            }

            "empty" -> {
                showingMain = false
                this.parentListener?.updateFabVisibility()
            }
        }
    }

    // The text is set before the switch, so the error view never appears with an old message.
    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

//LoadMoreListener

    override fun onLoadMore(page: Int) {
        // The page number is passed straight through as the offset argument.
        presenter.loadEvents(page)
    }

//LoadStateHost

    override fun onRetry() {
        // Unlike loadMoreIfNeeded, a retry reloads even when the adapter already holds items.
        switchToLoad()
        presenter.loadEvents()
    }

    companion object {
        /**
         * The no-argument factory wraps RealEventsListFragment.newMyInstance.
         */
        fun newEventsList(): RealEventsListFragment {
            return RealEventsListFragment.newMyInstance()
        }

        fun newDraftEvents(): DraftEventsFragment {
            return DraftEventsFragment()
        }

        /**
         * Same name as the no-argument factory; passing an Int routes to
         * RealEventsListFragment.newUserInstance with that type.
         */
        fun newEventsList(type: Int): RealEventsListFragment {
            return RealEventsListFragment.newUserInstance(type)
        }
    }
}
