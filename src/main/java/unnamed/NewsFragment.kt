/*
 * Shows a scrolling activity feed inside a pull-to-refresh layout and switches between loading,
 * error, empty and list states. FeedPresenter loads pages and calls back into showFeeds or
 * showErrorMessage. A delegate-based adapter draws each feed kind, and taps open the related
 * event, user profile or article screen. A badge appears while the divider item in the adapter is
 * still below the visible rows. An empty result shows an empty-state panel and info button, and
 * the feed then reloads on every resume.
 */
package unnamed

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.ui.apptour.AppTourActivity
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.feed.article.ArticleActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R

class NewsFragment : BellToolbarFragment(),
        LoadMoreAdapter.LoadMoreListener,
        BottomMenuDialog.OnMenuItemSelectedListener,
        LoadStateHost,
        FeedPresenter.FeedView {

    companion object {
        private val TAG = NewsFragment::class.java.simpleName

        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    /**
     * The swipe layout is the main content for the shared state switching, so this must not be
     * read before onViewCreated assigns srlEvents.
     */
    override val mainView: View get() = srlEvents
    override fun getTitle(): String = getString(R.string.news_title)

    private lateinit var presenter: FeedPresenter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var srlEvents: SwipeRefreshLayout
    private lateinit var rvEvents: RecyclerView
    private lateinit var tvBadgeFutureEvent: TextView
    private lateinit var ivInfo: ImageView
    private lateinit var vgEmptyState: ViewGroup
    private lateinit var btnCreateEvent: Button
    /**
     * Set by showFeeds from whether the adapter ended up empty; switchTo uses it to pick the empty
     * panel over the list, and onResume uses it to reload.
     */
    private var showInfoButton: Boolean = false

    /**
     * Held by the fragment rather than the view, so loaded items outlive view recreation;
     * onViewCreated only starts a load when this is still empty.
     */
    private val adapter = PlaceholderLoader(this@NewsFragment)

    private var futureEventIndex = -1

    /**
     * Shared tap handler for the event-based delegates: the adapter position is looked up in the
     * items, which must be a Feed that carries an event.
     */
    private val onItemClickAction = { index: Int ->
        startActivity(EventActivity.createIntentBuilder(requireContext())
                .withEvent((adapter.items[index] as Feed).event!!)
                .build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Delegates are registered once per fragment instance, before any view exists. Most reuse
        // onItemClickAction; birthday items open the user's profile and news items open the
        // article instead.
        adapter.delegatesManager
                .addDelegate(DividerAdapter(requireContext()))
                .addDelegate(EventAcceptedAdapter(requireContext(), onItemClickAction))
                .addDelegate(UserJoinedFeedDelegate(requireContext(), onItemClickAction))
                .addDelegate(BirthdayAdapter(requireContext(), { index ->
                    startActivity(OtherUserProfileActivity.createIntent(requireContext(),
                            (adapter.items[index] as Feed).user!!))
                }))
                .addDelegate(EventUpcomingAdapter(requireContext(), onItemClickAction))
                .addDelegate(EventCancelledAdapter(requireContext(), onItemClickAction))
                .addDelegate(PublicEventFeedDelegate(requireContext(), onItemClickAction))
                .addDelegate(UserLeftFeedDelegate(requireContext(), onItemClickAction))
                .addDelegate(NewsFeedAdapter(requireContext(), { index ->
                    ArticleActivity.createIntent(requireContext(),
                            (adapter.items[index] as Feed).article!!).let(::startActivity)
                }))
                .addDelegate(GiftAddedAdapter(requireContext(), onItemClickAction))
                .addDelegate(GiftRemovedAdapter(requireContext(), onItemClickAction))
                .addDelegate(GiftReservedDelegate(requireContext(), onItemClickAction))
                .addDelegate(GiftUnreservedDelegate(requireContext(), onItemClickAction))
                .addDelegate(MoneyChippedInDelegate(requireContext(), onItemClickAction))
                .addDelegate(MoneyChippedOutDelegate(requireContext(), onItemClickAction))
                .addDelegate(GreetingAddedDelegate(requireContext(), onItemClickAction))
                .addDelegate(GreetingRemovedDelegate(requireContext(), onItemClickAction))
                .addDelegate(EventCreatedAdapter(requireContext(), onItemClickAction))
                .addDelegate(YouJoinedFeedDelegate(requireContext(), onItemClickAction))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.title = ""

        // A new presenter is made for each view, bound to this fragment as its FeedView.
        presenter = FeedPresenter(this)

        srlEvents = view.findViewById(R.id.srlEvents)
        rvEvents = view.findViewById(R.id.rvEvents)
        tvBadgeFutureEvent = view.findViewById(R.id.tvBadgeFutureEvent)
        vgEmptyState = view.findViewById(R.id.vgEmptyState)
        btnCreateEvent = view.findViewById(R.id.btnCreateEvent)
        ivInfo = view.findViewById(R.id.ivInfo)
        bindBellView(view)

        showDefaultState()
        bindLoadAndError(requireActivity())

        // A refresh reloads from the start with a null offset. While the layout is disabled, the
        // pull gesture does not fire this listener.
        srlEvents.setOnRefreshListener { presenter.loadFeeds(null) }
        srlEvents.isEnabled = false

        setupRecyclerView()

        // When the view is recreated with items still in the adapter, nothing is reloaded and the
        // existing list is shown as is.
        if (adapter.isEmpty()) {
            switchToLoad(true)
            presenter.loadFeeds(null)
        }

        setupClickListeners()
        setScreenName(getString(R.string.analytics_screen_feed))
    }

    private fun setupClickListeners() {
        btnCreateEvent.setOnClickListener(CreateEventClickListener(DelayConfig.delay, this@NewsFragment))
        ivInfo.setOnClickListener(InfoClickListener(DelayConfig.delay, this@NewsFragment))
    }

    override fun onResume() {
        super.onResume()
        // An empty feed is fetched again from the start each time the fragment resumes.
        if (showInfoButton) {
            switchToLoad()
            presenter.loadFeeds(null)
        }
    }

    /**
     * States arrive as the strings "load", "main" and "error"; the base class handles the common
     * switch, and this only adjusts the badge and the empty panel. Any other state is left to the
     * base class alone.
     */
    override fun switchTo(state: String, isRefresh: Boolean) {
        super.switchTo(state, isRefresh)
        when (state) {
            "load" -> {
                tvBadgeFutureEvent.visibility = View.GONE
                vgEmptyState.visibility = View.GONE
            }
            "main" -> {
                if (showInfoButton) {
                    showEmptyState()
                } else {
                    showEventList()
                }
                // With an empty adapter the divider is absent, indexOf gives -1, and the badge is
                // hidden.
                if (hasFutureEventBelowFold()) {
                    tvBadgeFutureEvent.visibility = View.VISIBLE
                } else {
                    tvBadgeFutureEvent.visibility = View.GONE
                }
            }
            "error" -> {
                tvBadgeFutureEvent.visibility = View.GONE
                vgEmptyState.visibility = View.GONE
            }
        }
    }

    /**
     * mainView is the swipe layout, so the whole list area is hidden in favour of the empty panel.
     */
    private fun showEmptyState() {
        mainView.visibility = View.GONE
        vgEmptyState.visibility = View.VISIBLE
        tvBadgeFutureEvent.visibility = View.GONE
    }

    private fun showEventList() {
        mainView.visibility = View.VISIBLE
        vgEmptyState.visibility = View.GONE
        if (hasFutureEventBelowFold()) {
            tvBadgeFutureEvent.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // Presenter ticks are cleared before the view goes away, since a new presenter is made for
        // the next view.
        presenter.clearTicks()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.news_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                showShareDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        rvEvents.layoutManager = layoutManager
        // Divider lines are inset 64dp on the left and 16dp on the right.
        rvEvents.addItemDecoration(InsetDividerDecoration(
                ContextCompat.getColor(requireContext(), R.color.line_divider_color),
                1, Rect(64f.dpToPx(), 0, 16f.dpToPx(), 0)))
        rvEvents.adapter = adapter
        // The badge is re-evaluated on every scroll, so it hides once the divider row comes into
        // view.
        rvEvents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasFutureEventBelowFold()) {
                    tvBadgeFutureEvent.visibility = View.VISIBLE
                } else {
                    tvBadgeFutureEvent.visibility = View.GONE
                }
            }
        })
    }

    /**
     * True only when the divider exists past the first position and the last visible row is above
     * it. Example: divider at 5 with last visible 3 gives true; last visible 5 gives false;
     * divider at 0 or missing (-1) gives false.
     */
    private fun hasFutureEventBelowFold(): Boolean {
        val indexOfHeader = adapter.items.indexOf(DividerAdapter.DividerItem)
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        return indexOfHeader > 0 && lastVisibleItem < indexOfHeader
    }

    /**
     * A null offset means a first page, 0 inserts at the top, and any other value appends.
     * Example: offset 20 with 20 items already shown inserts at position 20.
     */
    override fun showFeeds(offset: Int?, events: List<Feed>) {
        // A pull refresh replaces the list, so the old items are dropped before the new ones are
        // added.
        if (srlEvents.isRefreshing) {
            srlEvents.isRefreshing = false
            adapter.clear()
        }

        val insertPosition = if (offset == 0) 0 else adapter.items.size
        adapter.addItems(events.toMutableList<Any?>(), insertPosition)
        futureEventIndex = adapter.items.indexOf(DividerAdapter.DividerItem)

        // On a first-page load, the list scrolls to the last received entry dated after the
        // presenter's createdAt time. The index counts within the events just received.
        if (offset == null) {
            val compareTo = presenter.createdAt.toLocalDateTime()
            // Last feed entry dated after the reference time, or -1 if there is none
            val position = events.indexOfLast { DateFormatting.parseToZone(it.feedDate).isAfter(compareTo) }
            rvEvents.scrollToPosition(position)
        }
        // Checked after insertion, so an empty page added to a non-empty list does not count as
        // empty.
        showInfoButton = adapter.isEmpty()
        if (showInfoButton) {
            ivInfo.visibility = View.VISIBLE
        } else {
            ivInfo.visibility = View.GONE
        }
        switchToMain()
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun onLoadMore(offset: Int) {
        presenter.loadFeeds(offset, false)
    }

    /**
     * Retry restarts from the first page with the loading state shown.
     */
    override fun onRetry() {
        switchToLoad()
        presenter.loadFeeds(null)
    }

    private fun showShareDialog() {
        // Item ids 0, 1 and 2 match the branches in shareContent, and request code 111 is what
        // onMenuItemSelected checks for.
        BottomMenuDialog.BottomMenuDialogBuilder(context)
                .addItem(0, getString(R.string.sharing_facebook), null)
                .addItem(1, getString(R.string.sharing_instagram), null)
                .addItem(2, getString(R.string.sharing_email), null)
                .setTargetFragment(this)
                .setCancelable(true)
                .setRequestCode(111)
                .build()
                .show(childFragmentManager, null)
    }

    override fun onMenuItemSelected(requestCode: Int, bundle: Bundle?, item: BottomMenuItem) {
        // Selections from dialogs with other request codes are ignored.
        if (requestCode == 111) {
            shareContent(item.itemId)
        }
    }

    fun shareContent(selectedItem: Int) {
        val shareTitle = getString(R.string.share_post_title)
        val body = getString(R.string.share_post_description)
        // 0 shares a link through dataBaseActivity, 1 shares an image file to Instagram, and 2
        // opens an email with the title and body; any other id does nothing.
        when (selectedItem) {
            0 -> ShareHelper.shareLink(dataBaseActivity!!, shareTitle, body)
            1 -> ShareHelper.shareToInstagram(requireContext(),
                    ShareHelper.getInstagramImageFile(requireContext()))
            2 -> Mailer.sendEmail(requireContext(), "", shareTitle, body)
        }
    }

    /**
     * Ignores repeat taps: the first tap starts the create-event screen and blocks further taps
     * until the view's handler runs the reset after delay milliseconds. Each button gets its own
     * instance, so each keeps its own flag.
     */
    class CreateEventClickListener(private val delay: Long,
                                   private val fragment: NewsFragment) : View.OnClickListener {

        private var isClickAllowed = true

        override fun onClick(v: View) {
            if (isClickAllowed) {
                isClickAllowed = false
                fragment.startActivity(SelectEventTypeActivity.createIntent(fragment.requireContext()))
                v.postDelayed({ isClickAllowed = true }, delay)
            }
        }
    }

    /**
     * Uses the same tap throttling as CreateEventClickListener, but the first tap opens the app
     * tour screen.
     */
    class InfoClickListener(private val delay: Long,
                            private val fragment: NewsFragment) : View.OnClickListener {

        private var isClickAllowed = true

        override fun onClick(v: View) {
            if (isClickAllowed) {
                isClickAllowed = false
                fragment.startActivity(AppTourActivity.createIntent(fragment.requireContext()))
                v.postDelayed({ isClickAllowed = true }, delay)
            }
        }
    }
}
