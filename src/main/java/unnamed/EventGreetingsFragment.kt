/*
 * Shows an event's greetings in a scrolling list and handles adding, editing, removing, viewing
 * photos and playing videos. onCreate builds one GreetingsAdapter with four delegates (text,
 * image, video, audio), which all hold the current event. onViewCreated binds the views and then
 * either restores a saved list or asks GreetingsPresenter to load one. The presenter reports back
 * through showGreetings, showErrorMessage and showGreetingRemoved. The add and edit screens return
 * their results through onActivityResult under request codes 11 and 12, and updateEvent pushes
 * each new event into every delegate and the add button.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import biz.cylevik.gifteka.ui.events.show.greeting.add.GreetingActivity
import biz.cylevik.gifteka.ui.video.VideoPlayerActivity
import com.gifteka.R

class EventGreetingsFragment : BaseEventFragment(),
    LoadMoreAdapter.LoadMoreListener, AnalyticsController.ScreenTitleProvider, LoadStateHost,
    GreetingsAdapter.OnItemClickListener, GreetingImageAdapter.OnImageClickListener,
    GreetingVideoAdapter.OnVideoClickListener, GreetingsPresenter.GreetingsView {

    /**
     * Lazy, so the argument is read on first use, after createFragment has set it; arguments!!
     * throws if the fragment was created without a bundle.
     */
    private val eventId by lazy {
        arguments!!.getInt("ARG_EVENT_ID")
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    lateinit var vgRoot: ViewGroup
    override val mainView: View
        get() = vgRoot
    private lateinit var srlCongratulations: SwipeRefreshLayout
    private lateinit var rvCongratulations: RecyclerView
    private lateinit var fabAdd: FloatingActionButton

    private var adapter: GreetingsAdapter? = null
    private lateinit var greetingDelegateAudioContent: AudioGreetingDelegate
    /**
     * Kept alongside the adapter so updateEvent can hand a new event to every delegate.
     */
    private var delegates: MutableList<GreetingAdapter> = ArrayList()

    private lateinit var presenter: GreetingsPresenter
    /**
     * Only an event that is present is applied; updateEvent uses fabAdd, so this must not run
     * before onViewCreated has bound it.
     */
    override fun updateEventViewModel(eventViewModel: EventViewModel) {
        super.updateEventViewModel(eventViewModel)
        eventViewModel.event?.let {
            updateEvent(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        presenter = GreetingsPresenter(this)
        // Built only while adapter is null, so the delegates are registered once; activityEvent
        // must already be non-null here.
        if (adapter == null) {
            adapter = GreetingsAdapter(this, this)
            delegates.clear()
            delegates.add(GreetingAdapter(requireContext(), activityEvent!!))
            delegates.add(GreetingImageAdapter(requireContext(), activityEvent!!, this))
            delegates.add(GreetingVideoAdapter(requireContext(), activityEvent!!, this))
            // Held separately from the list so onDestroy can release its audio resources.
            greetingDelegateAudioContent = AudioGreetingDelegate(adapter!!, requireContext(), activityEvent!!)
            delegates.add(greetingDelegateAudioContent)
            for (delegate in delegates) {
                adapter!!.delegatesManager.addDelegate(delegate)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_greetings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated:: savedInstanceState = $savedInstanceState")
        // Each cast throws if the layout lacks the id, because a null result cannot be cast to a
        // non-null type.
        vgRoot = getView()?.findViewById<View>(R.id.rootContainer) as ViewGroup
        srlCongratulations = getView()?.findViewById<View>(R.id.srlCongratulations) as SwipeRefreshLayout
        rvCongratulations = getView()?.findViewById<View>(R.id.rvCongratulations) as RecyclerView
        fabAdd = getView()?.findViewById<View>(R.id.fabAdd) as FloatingActionButton

        // Runs before any loading or restoring, so the load and error views are wired before the
        // list is filled.
        showDefaultState()
        bindLoadAndError(requireActivity())
        setupRecyclerView()

        val delay = DelayConfig.delay
        fabAdd.setOnClickListener(object : View.OnClickListener {
            // Ignores further taps until the delay has passed
            private var clickEnabled = true

            override fun onClick(view: View) {
                if (clickEnabled) {
                    clickEnabled = false
                    trackAction(getString(R.string.analytics_action_greeting_add))
                    // Request code 11 is matched in onActivityResult, which inserts the new
                    // greeting at the top.
                    startActivityForResult(GreetingActivity.createScreenIntent(requireContext(), eventId), 11)
                    activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                    // Re-enables the button after DelayConfig.delay, so a double tap opens only
                    // one add screen.
                    view.postDelayed({ clickEnabled = true }, delay)
                }
            }

        })

        srlCongratulations.setOnRefreshAction {
            // Reloads the first page; showGreetings sees isRefreshing and clears the old items
            // before adding the new ones.
            presenter.loadGreetings(eventId)
        }


        // A saved list is shown as is, without a network load; otherwise the adapter is emptied
        // and the first page is requested.
        val savedList = savedInstanceState?.getParcelableArrayList<Greeting>("ARG_GREETINGS")
        if (savedInstanceState != null && savedList != null) {
            adapter?.clear()
            showGreetings(savedList)
        } else {
            adapter?.clear()
            switchToLoad(false)
            presenter.loadGreetings(eventId)
        }
        // Applied after the list is set up, so the delegates and add button reflect the activity's
        // current event.
        updateEvent(activityEvent!!)
    }

    fun updateEvent(event: Event) {
        delegates.forEach {
            it.event = event
        }
        adapter!!.notifyDataSetChanged()
        // The add button is hidden for CANCELED and ARCHIVED events and shown for every other
        // status.
        fabAdd.setVisibility(if (event.status == EventStatus.CANCELED || event.status == EventStatus.ARCHIVED) View.GONE else View.VISIBLE)
    }

    private fun setupRecyclerView() {
        rvCongratulations.layoutManager = LinearLayoutManager(context)
        rvCongratulations.adapter = adapter
        rvCongratulations.addItemDecoration(
            InsetDividerDecoration(
                ContextCompat.getColor(requireContext(), R.color.line_divider_color),
                0.5f.dpToPx(), Rect(16f.dpToPx(), 0, 0, 0)
            )
        )
    }

    override fun onRetry() {
        switchToLoad(true)
        presenter.loadGreetings(eventId)
    }

    //region Menu for greeting item
    override fun onItemClick(position: Int, anchorView: View) {
        val greeting = adapter!!.getItem(position) as Greeting
        val menu = android.support.v7.widget.PopupMenu(requireContext(), anchorView, Gravity.RIGHT)
        menu.inflate(R.menu.greeting_menu)
        // Compares ids through safe calls, so when both the creator and the current user are
        // missing, null equals null and counts as a match.
        val isCreator = greeting.creator?.id == AuthManager.getCurrentUser()?.id
        menu.menu.findItem(R.id.action_edit).isVisible = isCreator
        // Removal is offered to the creator or to anyone whose resolved access level is FULL;
        // editing is offered only to the creator.
        menu.menu.findItem(R.id.action_remove).isVisible = isCreator || event!!.resolveAccessLevel() == AccessLevel.FULL
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_edit -> {
                        trackAction(getString(R.string.analytics_action_greeting_edit))
                        // The position travels with the edit intent and is expected back as
                        // EXTRA_ADAPTER_POSITION under request code 12.
                        startActivityForResult(
                            GreetingActivity.createEditIntent(
                                requireContext(),
                                eventId,
                                greeting,
                                position
                            ), 12
                        )
                        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                    }
                    R.id.action_remove -> {
                        trackAction(getString(R.string.analytics_action_greeting_delete))
                        presenter.removeGreeting(greeting)
                    }
                }
                return false
            }

        })
        menu.show()
    }
    //endregion

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        // Stops presenter work tied to the old view; detaching the adapter, which outlives the
        // view, unregisters it from the discarded RecyclerView.
        presenter.clearSubscriptions()
        rvCongratulations.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Paired with the audio delegate's creation in onCreate, so it is released once per
        // fragment instance rather than per view.
        greetingDelegateAudioContent.release()
        super.onDestroy()
    }

    //region Greeting Video
    override fun onVideoClicked(position: Int) {
        val greeting = adapter!!.items[position] as Greeting
        trackAction(getString(R.string.analytics_action_greeting_play_video))
        // greeting.file!! assumes every item routed to the video delegate has a file.
        startActivity(VideoPlayerActivity.createIntent(requireContext(), greeting.file!!))
    }
    //endregion

    //region Greeting Image
    override fun onImageClicked(position: Int) {
        val greeting = adapter!!.items[position] as Greeting
        greeting.photo?.let {
            startActivity(FullScreenImageActivity.createIntent(requireActivity(), it))
        }
    }
    //endregion

    //region View implementation
    override fun showGreetings(greetings: List<Greeting>) {
        // After a pull-to-refresh, the old items are dropped so the fresh first page replaces
        // them; when loading more pages, items are appended instead.
        if (srlCongratulations.isRefreshing) {
            srlCongratulations.setRefreshing(false)
            adapter!!.clear()
        }
        switchToMain()
        adapter!!.addItems(greetings)
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showGreetingRemoved(greeting: Greeting) {
        // Looked up by id rather than by position, because the list may have shifted since the
        // menu opened; an id that is not found is ignored.
        val index = adapter!!.items.indexOfFirst { it is Greeting && it.id == greeting.id }
        if (index >= 0) {
            adapter!!.removeItemAt(index)
        }
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing; both request codes require RESULT_GREETING
        // in the returned data.
        if (resultCode != Activity.RESULT_OK) return
        val resultGreeting = data?.getParcelableExtra<Greeting>("RESULT_GREETING")
        when (requestCode) {
            11 -> {
                adapter!!.addItem(resultGreeting!!, 0)
                rvCongratulations.scrollToPosition(0)
            }

            12 -> {
                // Falls back to position 0 when the extra or the data is missing.
                val adapterPosition = data?.getIntExtra("EXTRA_ADAPTER_POSITION", 0) ?: 0
                adapter!!.updateItem(resultGreeting!!, adapterPosition)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val greetingList = arrayListOf<Greeting>()
        // Only Greeting items are saved; any other item types in the adapter are skipped and are
        // not restored.
        adapter!!.items.forEach {
            when (it) {
                is Greeting -> greetingList.add(it)
            }
        }
        outState.putParcelableArrayList("ARG_GREETINGS", greetingList)
        super.onSaveInstanceState(outState)
    }

    //region Load more
    override fun onLoadMore(nextPage: Int) {
        // The page number comes from LoadMoreAdapter; results arrive through showGreetings and are
        // appended.
        presenter.loadGreetings(eventId, nextPage)
    }
    //endregion

    companion object {
        private val TAG = EventGreetingsFragment::class.java.simpleName

        /**
         * The event id is stored under ARG_EVENT_ID, the same key the lazy eventId reads.
         */
        fun createFragment(eventId: Int): EventGreetingsFragment {
            val fragment = EventGreetingsFragment()
            val bundle = Bundle()
            bundle.putInt("ARG_EVENT_ID", eventId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val screenName: String get() = getString(R.string.analytics_screen_event_greetings)

    override val titleId: Int get() = R.string.event_show_greetings_title
}
