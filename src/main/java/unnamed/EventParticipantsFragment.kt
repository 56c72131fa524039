/*
 * Shows an event's participant list with paging, pull-to-refresh and removal of single
 * participants. In onViewCreated it picks a draft or remote ParticipantsPresenter, which sends
 * results back through showParticipants, showRemoveResult and showErrorMessage. The lateinit
 * views, the presenter and the click listeners are set up in onViewCreated, so they exist only
 * after that point, and onDestroy releases the presenter's subscriptions and the adapter.
 * updateEventViewModel recomputes the add button, the incoming-requests entry and the request
 * badge whenever the event changes, and it hands the model to the participant delegate. The add
 * button and the requests entry use throttled click listeners that reach back into this fragment
 * through currentEventViewModel and currentEvent.
 */
package unnamed

import unnamed.LoadMoreAdapter.LoadMoreListener
import unnamed.AnalyticsController.ScreenTitleProvider
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R

class EventParticipantsFragment : BaseEventFragment(), LoadMoreListener, ScreenTitleProvider, LoadStateHost,
    ParticipantsView, ParticipantAdapter.ParticipantCallback {

  /**
   * Holds items of any type; clicks and menus cast items back with as? User, so a row that is not
   * a User gives null there.
   */
  private val participantsAdapter = LoadMoreAdapter<Any>(this)

  private lateinit var presenter: ParticipantsPresenter
  override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
  override lateinit var tvErrorMessage: TextView
  private lateinit var vgRoot: ViewGroup
  private lateinit var vgRequestsCount: ViewGroup
  private lateinit var tvRequestsCount: TextView
  private lateinit var vgIncomingRequests: ViewGroup
  private lateinit var srlParticipants: SwipeRefreshLayout
  private lateinit var rvParticipants: RecyclerView
  private lateinit var fabAdd: FloatingActionButton

  /**
   * Kept as a field so updateEventViewModel can give it the new event model and then redraw the
   * list.
   */
  private lateinit var participantsDelegate: ParticipantAdapter

  // Lets the click listeners reach the event state of this screen
  internal val currentEventViewModel: EventViewModel
    get() = eventViewModel

  internal val currentEvent: Event?
    get() = event

  override val mainView: View get() = vgRoot

  /**
   * Registers the delegate once per fragment instance, while the adapter itself is a property that
   * outlives recreated views.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    participantsDelegate = ParticipantAdapter(requireContext(), this, activityEventViewModel)
    participantsAdapter.delegatesManager.apply {
      addDelegate(participantsDelegate)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_event_participants, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Log.d(TAG, "onViewCreated:: savedInstanceState = $savedInstanceState")
    bindViews()
    showDefaultState()
    bindLoadAndError(this, requireActivity())

    // The presenter is chosen from the draft state of activityEventViewModel when the view is
    // created, and nothing shown here changes it afterwards.
    presenter = if (activityEventViewModel.isDraft()) {
      DraftParticipantsPresenter(this)
    } else {
      RemoteParticipantsPresenter(this)
    }

    // A pull-to-refresh keeps the old rows on screen; showParticipants clears them when it sees
    // isRefreshing.
    srlParticipants.setOnRefreshListener {
      presenter.listParticipants(eventViewModel.getId())
    }

    setupRecyclerView()
    setupClickListeners()

    // Loads only when the adapter is empty, so a recreated view reuses the rows the fragment-level
    // adapter already holds.
    if (participantsAdapter.items.isEmpty()) {
      switchToLoad(false)
      presenter.listParticipants(activityEventViewModel.getId())
    }

    // Runs last because it touches fabAdd, rvParticipants and the requests views that bindViews
    // and setupRecyclerView prepared above.
    updateEventViewModel(activityEventViewModel)
  }

  /**
   * Calls super first, then updateFabVisibility reads eventViewModel and event; for a non-draft
   * event the incoming-requests entry copies the fabShown value that call leaves, so the two show
   * or hide together.
   */
  override fun updateEventViewModel(eventViewModel: EventViewModel) {
    super.updateEventViewModel(eventViewModel)
    updateFabVisibility()
    if (eventViewModel.isDraft()) {
      vgIncomingRequests.visibility = View.GONE
    } else {
      vgIncomingRequests.visibility = if (fabShown) View.VISIBLE else View.GONE
    }
    eventViewModel.event?.let { updateRequestsCount(it) }
    participantsDelegate.eventViewModel = eventViewModel
    participantsAdapter.notifyDataSetChanged()
  }

  /**
   * Shows the badge only for a positive count, so requests = 3 shows "3", while null statistics, a
   * null count or 0 hides it.
   */
  private fun updateRequestsCount(event: Event) {
    val requests = event.statistics?.requests
    if (requests != null && requests > 0) {
      vgRequestsCount.visibility = View.VISIBLE
      tvRequestsCount.text = requests.toString()
    } else {
      vgRequestsCount.visibility = View.GONE
    }
  }

  /**
   * Both listeners get DelayConfig.delay as the wait before a second tap is accepted.
   */
  private fun setupClickListeners() {
    vgIncomingRequests.setOnClickListener(IncomingRequestsClickListener(DelayConfig.delay, this))
    fabAdd.setOnClickListener(AddParticipantsClickListener(DelayConfig.delay, this))
  }

  /**
   * Only successful results are handled; request code 11 matches the code
   * AddParticipantsClickListener passes to startActivityForResult.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode != Activity.RESULT_OK) return
    when (requestCode) {
      // request code used when opening the add-participants screen
      11 -> {
        // рефрешим список участников
        participantsAdapter.clear()
        // The adapter is cleared here because showParticipants clears it only after a swipe
        // refresh; otherwise the reloaded first page would be added after the old rows.
        switchToLoad(false)
        presenter.listParticipants(eventViewModel.getId())
      }
    }
  }

  /**
   * user is null when the row at position is not a User, and the menu is still shown in that case.
   */
  override fun onPopupMenuClick(position: Int, view: View) {
    val user = participantsAdapter.getItem(position) as? User

    if (view != null) {
      showParticipantMenu(view, user, position)
    }
  }

  /**
   * The remove entry is visible only for participating users and the withdraw entry only for
   * invited ones; without an eventRelation both keep their inflated visibility.
   */
  private fun showParticipantMenu(view: View, user: User?, position: Int) {
    val popup = PopupMenu(requireContext(), view, Gravity.RIGHT)
    popup.inflate(R.menu.popup_menu_participant)

    user?.eventRelation?.let {
      with(popup.menu) {
        findItem(R.id.removeParticipant)?.isVisible = it.isParticipated
        findItem(R.id.inviteWithdraw)?.isVisible = it.isInvited
      }
    }


    // Both entries trigger the same removal and return true to consume the click; any other item
    // returns false.
    popup.setOnMenuItemClickListener { item ->
      when (item?.itemId) {
        R.id.removeParticipant, R.id.inviteWithdraw -> {
          deleteParticipant(user, position)
          return@setOnMenuItemClickListener true
        }
      }
      false
    }

    popup.show()
  }

  /**
   * The row position travels with the request, and showRemoveResult receives a position to drop
   * that row on success.
   */
  private fun deleteParticipant(user: User?, position: Int) {
    presenter.removeUser(eventViewModel.getId(), user?.id!!, position)
    trackAction(getString(R.string.analytics_action_participant_deleted))
  }

  /**
   * On failure the row stays; the position is used as given, so it must still point to the same
   * row when the result arrives.
   */
  override fun showRemoveResult(success: Boolean, position: Int) {
    if (success) {
      participantsAdapter.removeItemAt(position)
    }
  }

  /**
   * Subscriptions are cleared and the adapter detached before super, so the RecyclerView lets go
   * of the adapter, which is a fragment property.
   */
  override fun onDestroy() {
    presenter.clearSubscriptions()
    rvParticipants.adapter = null
    super.onDestroy()
  }

  private fun setupRecyclerView() {
    rvParticipants.layoutManager = LinearLayoutManager(context)
    rvParticipants.adapter = participantsAdapter
  }

  /**
   * Keeps the last requested state, because fabAdd.visibility also changes while scrolling hides
   * and shows the button.
   */
  private var fabShown = false

  private fun setFabShown(shown: Boolean) {
    fabShown = shown
    if (shown) fabAdd.show() else fabAdd.hide()
  }

  /**
   * A draft always shows the button; an AWAITING event shows it only to the owner; any other event
   * shows it with FULL access unless it is ARCHIVED or CANCELED, so an ARCHIVED event with FULL
   * access hides it. For non-draft events, event must already be set.
   */
  private fun updateFabVisibility() {
    if (eventViewModel.isDraft()) {
      setFabShown(true)
    } else {
      val event = event!!
      when {
        event.status == EventStatus.AWAITING -> {
          if (event.isOwner) {
            setFabShown(true)
          } else {
            setFabShown(false)
          }
        }
        event.resolveAccessLevel() == AccessLevel.FULL && event.status != EventStatus.ARCHIVED && event.status != EventStatus.CANCELED -> {
          setFabShown(true)
        }
        else -> {
          setFabShown(false)
        }
      }
    }

    // Removing before adding keeps exactly one scrollListener registered, even though this runs on
    // every model update.
    when (fabShown) {
      true -> {
        rvParticipants.removeOnScrollListener(scrollListener)
        rvParticipants.addOnScrollListener(scrollListener)
      }
      else -> {
        rvParticipants.removeOnScrollListener(scrollListener)
      }
    }
  }

  override fun onItemClick(position: Int) {
    val user = participantsAdapter.getItem(position) as? User
    user?.let {
      trackAction(getString(R.string.analytics_action_participant_selected))
      startActivity(OtherUserProfileActivity.createIntent(requireContext(), it))
    }
  }

  /**
   * After an error, switches back to the loading state and asks for the list again.
   */
  override fun onRetry() {
    switchToLoad()
    presenter.listParticipants(eventViewModel.getId())
  }

  /**
   * After a swipe refresh the old rows are cleared first, so the new page replaces them; otherwise
   * the page is appended.
   */
  override fun showParticipants(participants: List<User>) {
    // отключение прогресса по свайпу
    if (srlParticipants.isRefreshing) {
      srlParticipants.isRefreshing = false
      participantsAdapter.clear()
    }
    switchToMain()
    participantsAdapter.addItems(participants)
  }

  /**
   * nextPage comes from LoadMoreAdapter and is passed unchanged to the presenter for this event.
   */
  override fun onLoadMore(nextPage: Int) {
    presenter.loadParticipants(eventViewModel.getId(), nextPage)
  }

  override fun showErrorMessage(errorMessage: String?) {
    tvErrorMessage.text = errorMessage
    switchToError()
  }

  override val titleId: Int get() = R.string.event_show_participants_title

  override val screenName: String get() = getString(R.string.analytics_screen_event_participants)

  /**
   * Needs the fragment's view, so it is called from onViewCreated; each cast requires that id to
   * be present in the layout.
   */
  private fun bindViews() {
    vgRoot = view?.findViewById<View>(R.id.rootContainer) as ViewGroup
    tvRequestsCount = view?.findViewById<View>(R.id.tvRequestsCount) as TextView
    vgRequestsCount = view?.findViewById<View>(R.id.vgRequestsCount) as ViewGroup
    vgIncomingRequests = view?.findViewById<View>(R.id.vgIncomingRequests) as ViewGroup
    srlParticipants = view?.findViewById<View>(R.id.srlParticipants) as SwipeRefreshLayout
    rvParticipants = view?.findViewById<View>(R.id.rvParticipants) as RecyclerView
    fabAdd = view?.findViewById<View>(R.id.fabAdd) as FloatingActionButton
  }

  /**
   * Hides the button when dy > 0 (scrolling down) and shows it when dy < 0; it is only attached
   * while fabShown is true.
   */
  private val scrollListener = object : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

      if (dy > 0 && fabAdd.visibility == View.VISIBLE) {
        fabAdd.hide()
      }

      if (dy < 0 && fabAdd.visibility != View.VISIBLE) {
        fabAdd.show()
      }
    }
  }

  companion object {
    fun newInstance() = EventParticipantsFragment()
    private val TAG = "EventUsersFragment"
  }

}
