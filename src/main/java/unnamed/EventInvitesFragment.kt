/*
 * Shows the current user's event invites as a paged, pull-to-refresh list and turns taps on an
 * invite into opening, joining or declining its event. The list lives in a LoadMoreAdapter. All
 * network work goes to EventInvitesPresenter, which calls back onInvitesLoaded, onEventJoined or
 * showError on the main thread. After every removal from the list, the remaining items are written
 * to BadgeEventInvitesCache, so the badge follows the list. A bus subscription, opened in onCreate
 * and closed in onDestroy, also removes invites whose event is posted from elsewhere. Loading,
 * error, main and empty screens are switched through ViewStateSwitcher.
 */
package unnamed

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.event.EventInviteType
import biz.cylevik.gifteka.models.event.EventRelation
import biz.cylevik.gifteka.models.event.EventUserType
import biz.cylevik.gifteka.ui.events.show.EventActivity
import com.gifteka.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class EventInvitesFragment : BaseFragment(), LoadMoreAdapter.LoadMoreListener, AnalyticsController.ScreenTitleProvider,
        TextInputDialog.TextInputListener, EventInvitesAdapter.EventInviteListener, EventInvitesPresenter.EventInvitesView,
        LoadStateHost {

    /**
     * Not assigned in this class; it has to be ready by the time onViewCreated calls addState on
     * it, right after bindLoadAndError.
     */
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override lateinit var tvErrorMessage: TextView

    /**
     * The swipe-refresh layout is the view shown for the main state, so the list and its refresh
     * gesture appear together.
     */
    override val mainView: View
        get() = srlEvents
    private lateinit var srlEvents: SwipeRefreshLayout
    private lateinit var rvEvents: RecyclerView

    /**
     * Created with the fragment, so it outlives view recreation; its subscriptions are cleared in
     * both onDestroyView and onDestroy.
     */
    private val presenter = EventInvitesPresenter(this)
    /**
     * Holds the loaded invites across view recreation. Items are cast to EventInvite wherever they
     * are read, so only invites may be added. Passing this makes onLoadMore fire for further
     * pages.
     */
    private val adapter = LoadMoreAdapter<Any>(this)
    /**
     * Bus subscription from subscribeToInvites, kept so onDestroy can end it.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The invite delegate is registered once per fragment instance, before any view exists,
        // and routes row taps back to this fragment's EventInviteListener methods.
        adapter.delegatesManager.addDelegate(EventInvitesAdapter(requireContext(), this))
        subscribeToInvites()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_invites, container, false)
    }

    // Drops the invite of an event that arrives on the bus
    private fun subscribeToInvites() {
        // Results are moved to the main thread because the handler touches the adapter and the
        // badge cache. Only the event id from the holder is used; if no row matches, nothing
        // changes.
        subscription = MainApp.bus.observe(EventInfoFragment.EventHolder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { (event) ->
            val position = findEventPosition(event.id)
            if (position != -1) {
                adapter.removeItemAt(position)
                BadgeEventInvitesCache.setEventInvites(adapter.items as List<EventInvite>)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srlEvents = view.findViewById(R.id.srlEvents)
        rvEvents = view.findViewById(R.id.rvEvents)

        // The default state is set before the load and error views are bound and the empty state
        // is added, so all of them exist before any switch is made.
        showDefaultState()
        bindLoadAndError(this, requireActivity())

        viewCrossFadeAnimator.addState(EMPTY_VIEW_TAG, view.findViewById<ViewGroup>(R.id.vgEmptyState))

        // A refresh requests page 0 again; onInvitesLoaded sees isRefreshing and clears the old
        // items before adding the new ones.
        srlEvents.setOnRefreshListener {
            presenter.loadMyInvites()
        }

        setupRecyclerView()

        // Only an empty adapter triggers a load; when the view is rebuilt while the adapter still
        // holds invites, they are reused instead of fetched again.
        if (adapter.isEmpty()) {
            switchToLoad(true)
            presenter.loadMyInvites()
        }
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        // Ends the bus subscription once and drops the reference, so a repeated call does nothing.
        subscription?.run {
            if(!isUnsubscribed)
                unsubscribe()
            subscription = null
        }
        super.onDestroy()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        rvEvents.layoutManager = linearLayoutManager
        // Adds an 8 dp gap below each row; the other two arguments are passed as they stand.
        rvEvents.addItemDecoration(SpacingItemDecoration(0, 1f, Rect(0, 0, 0, 8f.dpToPx())))
        rvEvents.adapter = adapter
    }

    /**
     * Called for the first page, for later pages and after a refresh. Only a refresh replaces the
     * list; otherwise the page is appended, which is how load-more grows it. The empty state shows
     * only when the list is still empty after adding.
     */
    override fun onInvitesLoaded(invites: List<EventInvite>) {
        if (srlEvents.isRefreshing) {
            srlEvents.isRefreshing = false
            adapter.clear()
        }

        adapter.addItems(invites)
        if (adapter.isEmpty()) {
            switchTo(EMPTY_VIEW_TAG)
        } else {
            switchToMain()
        }
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Starts over from page 0 with an emptied list, so the reloaded first page does not land after
     * the old items.
     */
    override fun onRetry() {
        adapter.clear()
        switchToLoad()
        presenter.loadMyInvites()
    }

    /**
     * The adapter supplies the page number and the presenter passes it straight to the service.
     */
    override fun onLoadMore(requestedPage: Int) {
        presenter.loadMyInvites(requestedPage)
    }

    override fun onItemClick(position: Int) {
        trackAction(getString(R.string.analytics_action_invite_touched))

        // Rows are looked up by adapter position, so the position must still point at the same
        // item.
        val eventInvite = adapter.getItem(position) as EventInvite

        // Only participant and recipient invites open the event. Any other type returns without
        // navigating. The relation is built here from the invite type and marks the user as
        // invited.
        val eventToShow = when (eventInvite.type) {
            EventInviteType.PARTICIPANT -> eventInvite.event.copy(
                    userRelation = EventRelation(
                            inviteType = eventInvite.type,
                            participantType = EventUserType.SIMPLE,
                            isParticipated = false,
                            isInvited = true,
                            isRequested = false,
                            isSentMoney = false,
                            isReservedGift = false))
            EventInviteType.RECIPIENT -> eventInvite.event.copy(
                    userRelation = EventRelation(
                            inviteType = eventInvite.type,
                            participantType = EventUserType.RECIPIENT,
                            isParticipated = false,
                            isInvited = true,
                            isRequested = false,
                            isSentMoney = false,
                            isReservedGift = false))
            else -> return
        }

        // The event passed on carries the relation built above, not the one it arrived with in the
        // invite.
        startActivity(EventActivity.createIntentBuilder(requireContext())
                .withEvent(eventToShow).build())
    }

    /**
     * Analytics is tracked at once, before the join request returns; the row is removed only when
     * onEventJoined is called back.
     */
    override fun onAcceptClick(position: Int) {
        val eventInvite = adapter.getItem(position) as EventInvite
        presenter.joinEvent(eventInvite.event)
        showApprovedMessage(eventInvite)
    }

    /**
     * Recipient invites ask for a reason through a dialog first; participant invites are declined
     * at once, and other types do nothing.
     */
    override fun onRejectClick(position: Int) {
        val eventInvite = adapter.getItem(position) as EventInvite
        when (eventInvite.type) {
            EventInviteType.RECIPIENT -> showDeclineDialog(position)
            EventInviteType.PARTICIPANT -> onInviteDeclined(eventInvite)
            else -> {}
        }
    }

    /**
     * The row position travels in the dialog's arguments and comes back in onTextEntered, which is
     * how the decline is tied back to its invite.
     */
    private fun showDeclineDialog(eventInviteItemPosition: Int) {
        TextInputDialog.TextInputDialogBuilder(context)
                .setTargetFragment(this)
                .setTitle(R.string.event_action_decline_title)
                .setMessage(R.string.event_action_decline_message)
                .setHint(R.string.event_action_decline_hint)
                .setRequestCode(DECLINE_RECIPIENT_REASON_REQUEST_CODE)
                .setNegativeButtonText(android.R.string.cancel)
                .setPositiveButtonText(R.string.event_action_decline_ok)
                .setArguments(Bundle().apply {
                    putInt(POSITION_ARG, eventInviteItemPosition)
                }).build()
                .show(childFragmentManager, null)
    }

    private fun onInviteDeclined(eventInvite: EventInvite) {
        presenter.declineEvent(eventInvite.event)
        showDeclinedMessage(eventInvite)
    }

    /**
     * Only this dialog's request code together with a confirmed dialog leads to a decline; the
     * entered text itself is not used.
     */
    override fun onTextEntered(isOk: Boolean, requestCode: Int, text: String?, arguments: Bundle?) {
        if (requestCode == DECLINE_RECIPIENT_REASON_REQUEST_CODE) {
            if (isOk) {
                val position = arguments?.getInt(POSITION_ARG, -1)
                position?.let {
                    val eventInvite = adapter.getItem(it) as EventInvite
                    onInviteDeclined(eventInvite)
                }
            }
        }
    }

    /**
     * Also called after a successful decline, so both outcomes remove the invite the same way. It
     * is matched by event id, not by position; then the empty state may show and the badge cache
     * is refreshed.
     */
    override fun onEventJoined(event: Event) {
        val eventInvitePosition = adapter.items.indexOfFirst { (it as? EventInvite)?.event?.id == event.id }
        adapter.removeItemAt(eventInvitePosition)
        if (adapter.isEmpty()) {
            switchTo(EMPTY_VIEW_TAG)
        }

        BadgeEventInvitesCache.setEventInvites(adapter.items as List<EventInvite>)
    }

    /**
     * Linear search of the adapter items by event id that returns the first matching index, or -1
     * when none matches; for example, ids [3, 7] searched for 7 give 1.
     */
    private fun findEventPosition(eventId: Int): Int {
        adapter.items.forEachIndexed { index, any ->
            val event = (any as EventInvite).event
            if (event.id == eventId) {
                return index
            }
        }
        return -1
    }

    /**
     * Shows nothing on screen; it sends one analytics action picked by invite type, and none for
     * other types.
     */
    private fun showApprovedMessage(eventInvite: EventInvite) {
        when (eventInvite.type) {
            EventInviteType.RECIPIENT -> trackAction(getString(R.string.analytics_action_invite_recipient_approved))
            EventInviteType.PARTICIPANT -> trackAction(getString(R.string.analytics_action_invite_participate_approved))
            else -> {}
        }
    }

    /**
     * Same pattern as showApprovedMessage, with the declined actions.
     */
    private fun showDeclinedMessage(eventInvite: EventInvite) {
        when (eventInvite.type) {
            EventInviteType.RECIPIENT -> trackAction(getString(R.string.analytics_action_invite_recipient_declined))
            EventInviteType.PARTICIPANT -> trackAction(getString(R.string.analytics_action_invite_participate_declined))
            else -> {}
        }
    }

    /**
     * Clears presenter subscriptions when the view goes, so no callback reaches the released
     * views; onDestroy clears them again.
     */
    override fun onDestroyView() {
        presenter.clearSubscriptions()
        super.onDestroyView()
    }

    /**
     * Screen title reported to analytics.
     */
    override val screenName: String get() {
        return getString(R.string.analytics_screen_invites)
    }

    companion object {

        /**
         * Tag of the empty-state view added to the switcher in onViewCreated.
         */
        private const val EMPTY_VIEW_TAG = "empty"

        private const val POSITION_ARG = "invitePosition"

        /**
         * Identifies the decline-reason dialog when its result comes back in onTextEntered.
         */
        private const val DECLINE_RECIPIENT_REASON_REQUEST_CODE = 444

        fun newInstance(): EventInvitesFragment {
            return EventInvitesFragment()
        }
    }
}
