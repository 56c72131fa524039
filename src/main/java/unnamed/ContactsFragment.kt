/*
 * Shows the signed-in user's contacts with incoming and outgoing request sections, switches to a
 * user search with add and toggle actions while the search view holds text, and falls back to an
 * empty state with Facebook friend suggestions when nothing is listed. onCreate builds one
 * FriendRequestsAdapter that nests two LimitedListAdapters for requests, plus a header delegate
 * and a user-row delegate at view type 23 that search mode swaps out. The presenters answer
 * through the view callbacks such as showAllLists, showUsers, showUser, showUserUpdated and
 * showFriends. The shared fields isListEmpty, refreshPending and searchQuery decide which of the
 * main, empty and not-found states is shown. The Debounced click listeners start activities with
 * activityRequestCode, and onActivityResult reloads everything when one returns.
 */
package unnamed

import android.support.v4.content.ContextCompat
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import rx.Subscription

class ContactsFragment : BellToolbarFragment(),
    DebouncedQueryListener.Listener,
    LoadMoreAdapter.LoadMoreListener,
    EmptyStateHost,
    LoadStateHost,
    ContactsPresenter.FriendsView,
    MyContactsAdapter.ContactActionListener,
    ContactRequestAdapter.ActionListener,
    FacebookFriendsListPresenter.FriendsView {

    override fun getTitle(): String = getString(R.string.contacts_title)

    override val mainView: View
        get() = srlContacts

    companion object {
        fun create(): ContactsFragment {
            return ContactsFragment()
        }

        /**
         * Request code shared with the Debounced click listeners; onActivityResult reloads the
         * lists whenever a result arrives with it, and only this companion can change it.
         */
        var activityRequestCode = 51
        private set
    }

    /**
     * Marks search-result users with a pending add request, keyed by user id through
     * UserIdSelector: showUserLoading checks a user and showUserFailed unchecks it.
     */
    private lateinit var selectableManager: CheckedItemTracker<Any>

    private lateinit var contactsDelegate: MyContactsAdapter

    private lateinit var addUserDelegate: AddFriendAdapter

    /**
     * Internal so DebouncedFbAddSelectedClick can read the selected Facebook users.
     */
    internal lateinit var fbFriendsDelegate: FbFriendsAdapter

    private var searchView: SearchView? = null

    /**
     * Set when a new search starts, so that the first showUsers call replaces the old rows instead
     * of appending to them.
     */
    private var refreshPending: Boolean = false

    private var subscription2: Subscription? = null

    /**
     * True when the last load left the adapter with no rows; it hides the search menu item and
     * makes switchTo show or hide vgEmptyState.
     */
    private var isListEmpty = false

    /**
     * Internal so DebouncedFbAddSelectedClick can call addAllFriends on it.
     */
    internal lateinit var presenter: ContactsPresenter

    private lateinit var fbFriendsPresenter: FacebookFriendsListPresenter


    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override lateinit var tvErrorMessage: TextView

    lateinit var tvHeaderSecondary: TextView

    private lateinit var rvRoot: RecyclerView
    private lateinit var srlContacts: SwipeRefreshLayout
    private lateinit var fabAdd: FloatingActionButton

    private lateinit var vgEmptyState: ViewGroup
    private lateinit var tvSubtitle: TextView

    private lateinit var rvFbFriends: RecyclerView
    private lateinit var vgFbLogged: ViewGroup
    private lateinit var btnFbLoggedAppSearch: Button
    private lateinit var btnFbLoggedAddToContacts: Button

    private lateinit var vgFbUnLogged: ViewGroup
    private lateinit var btnFbUnLoggedAuth: Button

    private lateinit var vgAppSearch: ViewGroup
    private lateinit var ivEmptyStateLogo: ImageView
    private lateinit var tvAppSearch: TextView


    private lateinit var adapter: FriendRequestsAdapter

    private lateinit var incomingRequestListDelegate: IncomingRequestsAdapter
    private lateinit var incomingRequestDelegate: ContactRequestAdapter
    private lateinit var moreItemIncomingRequestDelegate: MyRequestsMoreAdapter

    private lateinit var outgoingRequestListDelegate: OutgoingRequestsAdapter
    private lateinit var outgoingRequestDelegate: ContactRequestAdapter
    private lateinit var moreItemOutgoingRequestDelegate: MyRequestsMoreAdapter

    private lateinit var contactsHeaderDelegate: ContactsHeaderAdapter

    /**
     * Backs the horizontal Facebook suggestions list in the empty state; it is built at
     * construction because setupFbFriends registers delegates on it in onCreate.
     */
    private val fbFriendsAdapter = BaseListAdapter<Any>()

    /**
     * Nested adapters that hold the incoming and outgoing request rows; positions passed to
     * onAcceptClick index into these, not into the outer adapter.
     */
    private fun getIncomingItems(): LimitedListAdapter = adapter.incomingRequestsAdapter

    private fun getOutgoingItems(): LimitedListAdapter = adapter.outgoingRequestsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        presenter = ContactsPresenter(this)
        fbFriendsPresenter = FacebookFriendsListPresenter(this)
        contactsHeaderDelegate = ContactsHeaderAdapter(requireContext())
        val incomingAdapter = setupIncomingRequests()
        val outgoingAdapter = setupOutgoingRequests()
        // The request adapters are built first because FriendRequestsAdapter takes them as
        // arguments, and setupContactsDelegates runs afterwards because it wraps this.adapter.
        adapter = FriendRequestsAdapter(this, incomingAdapter, outgoingAdapter)
        setupFbFriends()
        setupContactsDelegates()
        // The request-section and header delegates share the outer delegates manager with the
        // user-row delegate registered at key 23.
        adapter.delegatesManager
            .addDelegate(incomingRequestListDelegate)
            .addDelegate(outgoingRequestListDelegate)
            .addDelegate(contactsHeaderDelegate)
    }

    /**
     * Incoming requests use accept mode, and their more row opens RequestsFragment with true;
     * setupOutgoingRequests mirrors this with read-only mode and false.
     */
    private fun setupIncomingRequests(): LimitedListAdapter {
        val adapter = LimitedListAdapter()
        incomingRequestListDelegate = IncomingRequestsAdapter(requireContext(), adapter, this)
        incomingRequestDelegate = ContactRequestAdapter(
            adapter, requireContext(), this,
            filterEnabled = true, mode = ContactRequestAdapter.modeAccept
        )
        moreItemIncomingRequestDelegate = MyRequestsMoreAdapter(
            requireContext(),
            { getNavigator().pushFragment(RequestsFragment.newInstance(true)) }
        )
        adapter.delegatesManager
            .addDelegate(moreItemIncomingRequestDelegate)
            .addDelegate(incomingRequestDelegate)
        return adapter
    }

    private fun setupOutgoingRequests(): LimitedListAdapter {
        val adapter = LimitedListAdapter()
        outgoingRequestListDelegate = OutgoingRequestsAdapter(requireContext(), adapter, this)
        outgoingRequestDelegate = ContactRequestAdapter(
            adapter, requireContext(), this,
            filterEnabled = true, mode = ContactRequestAdapter.modeReadOnly
        )
        moreItemOutgoingRequestDelegate = MyRequestsMoreAdapter(requireContext(),
            { getNavigator().pushFragment(RequestsFragment.newInstance(false)) }
        )
        adapter.delegatesManager
            .addDelegate(moreItemOutgoingRequestDelegate)
            .addDelegate(outgoingRequestDelegate)
        return adapter
    }

    private fun setupContactsDelegates() {
        contactsDelegate = MyContactsAdapter(requireContext(), this.adapter, this)
        selectableManager = CheckedItemTracker(adapter, UserIdSelector)
        // Both callbacks receive an outer-adapter position and cast that item to User: the first
        // opens the user's profile, the second asks the presenter to toggle the relation.
        addUserDelegate = AddFriendAdapter(requireContext(), selectableManager,
            {
                startActivity(
                    OtherUserProfileActivity.createIntent(
                        requireContext(),
                        adapter.getItem(it) as User
                    )
                )
            },
            {
                presenter.toggleRelation(adapter.getItem(it) as User)
            }
        )

        // Key 23 holds the user-row delegate; onQueryChanged swaps in addUserDelegate for search
        // results and puts contactsDelegate back when the query is cleared.
        adapter.delegatesManager.addDelegate(23, contactsDelegate)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindBellView(view)

        srlContacts = this.view?.findViewById<View>(R.id.srlContacts) as SwipeRefreshLayout

        rvRoot = this.view?.findViewById<View>(R.id.rvRoot) as RecyclerView

        fabAdd = this.view?.findViewById<View>(R.id.fabAdd) as FloatingActionButton
        vgEmptyState = this.view?.findViewById<View>(R.id.vgEmptyState) as ViewGroup
        tvSubtitle = this.view?.findViewById<View>(R.id.tvSubtitle) as TextView
        rvFbFriends = this.view?.findViewById<View>(R.id.rvFbFriends) as RecyclerView
        vgFbLogged = this.view?.findViewById<View>(R.id.vgFbLogged) as ViewGroup
        btnFbLoggedAppSearch = this.view?.findViewById<View>(R.id.btnFbLoggedAppSearch) as Button
        btnFbLoggedAddToContacts = this.view?.findViewById<View>(R.id.btnFbLoggedAddToContacts) as Button

        vgFbUnLogged = this.view?.findViewById<View>(R.id.vgFbUnLogged) as ViewGroup
        btnFbUnLoggedAuth = this.view?.findViewById<View>(R.id.btnFbUnLoggedAuth) as Button
        vgAppSearch = this.view?.findViewById<View>(R.id.vgAppSearch) as ViewGroup
        ivEmptyStateLogo = this.view?.findViewById<View>(R.id.ivEmptyStateLogo) as ImageView
        tvAppSearch = this.view?.findViewById<View>(R.id.tvAppSearch) as TextView

        showDefaultState()

        bindLoadAndError(this, requireActivity())
        // Registers the not_found state, which showUsers switches to when a non-empty search
        // returns no rows.
        viewCrossFadeAnimator.addState(
            "not_found",
            createEmptyView(requireContext(), getString(R.string.contacts_search_empty))
        )

        // Pull to refresh reloads the full lists when the search box is empty and reruns the
        // search otherwise; showAllLists and showUsers then see isRefreshing and clear the old
        // rows first.
        srlContacts.setOnRefreshListener {
            val query: CharSequence? = searchView?.query
            if (TextUtils.isEmpty(query)) {
                presenter.loadInitialData()
            } else {
                presenter.search(query = query.toString())
            }
        }

        setupContactsRecycler()
        setupFbFriendsRecycler()

        // The adapter is created in onCreate and outlives the view, so a recreated view reuses its
        // rows and loads data only when the adapter is empty.
        if (adapter.isEmpty()) {
            switchToLoad(false)
            presenter.loadInitialData()
        }

        setupClickListeners()

        setScreenName(getString(R.string.analytics_screen_contacts))

        // Keeps the FAB above snackbars; the subscription is released in onDestroyView.
        SnackBarController.raiseFabForSnackBar(fabAdd)
        subscription2 = SnackBarController.visibilityRelay
            .observe(SnackBarController.VisibilityEvent::class.java)
            .subscribe { event ->
                SnackBarController.updateFabPosition(fabAdd, event.visible)
            }
    }

    override fun onDestroyView() {
        // Clears the presenter's subscriptions when the view is destroyed, and the snackbar
        // subscription is dropped too.
        presenter.clearSubscriptions()
        super.onDestroyView()
        subscription2?.unsubscribe()
        subscription2 = null
    }

    private fun setupFbFriends() {
        // The callback refreshes the two Facebook buttons whenever the selection in the
        // suggestions list changes.
        fbFriendsDelegate = FbFriendsAdapter(fbFriendsAdapter, requireContext(),
            { updateFbButtons() }
        )
        fbFriendsAdapter.delegatesManager.addDelegate(fbFriendsDelegate)
        // The more row opens AddFacebookUsersActivity for a result, so returning from it triggers
        // a reload through onActivityResult.
        fbFriendsAdapter.delegatesManager.addDelegate(
            FbMoreAdapter(requireContext(),
                {
                    startActivityForResult(
                        AddFacebookUsersActivity.createIntent(requireContext()),
                        activityRequestCode
                    )
                }
            )
        )
    }

    private fun setupClickListeners() {
        fabAdd.setOnClickListener(DebouncedAddFriendsClick(DelayConfig.delay, this))

        btnFbLoggedAppSearch.setOnClickListener(
            DebouncedAddFriendsResultClick(DelayConfig.delay, this)
        )

        btnFbLoggedAddToContacts.setOnClickListener(
            DebouncedFbAddSelectedClick(DelayConfig.delay, this)
        )

        btnFbUnLoggedAuth.setOnClickListener(
            DebouncedAddFacebookUsersClick(DelayConfig.delay, this)
        )

        vgAppSearch.setOnClickListener(
            DebouncedAddFriendsSearchClick(DelayConfig.delay, this)
        )
    }

    private fun setupContactsRecycler() {
        rvRoot.setLayoutManager(LinearLayoutManager(context))
        rvRoot.setAdapter(adapter)
    }

    private fun setupFbFriendsRecycler() {
        rvFbFriends.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        rvFbFriends.setAdapter(fbFriendsAdapter)
    }

    /**
     * Adds the custom empty-state group on top of the base state switcher. With an empty list,
     * load and error hide vgEmptyState, main shows it again, and empty always shows it.
     */
    override fun switchTo(state: String, animated: Boolean) {
        super.switchTo(state, animated)
        when (state) {
            "load" -> {
                if (isListEmpty) {
                    vgEmptyState.visibility = View.GONE
                }
            }

            "main" -> {
                if (isListEmpty) {
                    showEmptyState()
                }
            }

            "empty" -> showEmptyState()

            "error" -> {
                if (isListEmpty) {
                    vgEmptyState.visibility = View.GONE
                }
            }

            "not_found" -> {
            }
        }
    }

    /**
     * Hides the list and FAB, clears the toolbar title, and resets the Facebook suggestions: the
     * selection is cleared before updateFbButtons, so the app-search button is the one shown.
     */
    fun showEmptyState() {
        srlContacts.visibility = View.GONE
        fabAdd.hide()
        vgEmptyState.visibility = View.VISIBLE
        toolbar?.setTitle("")
        fbFriendsDelegate.selectedUsers.clear()
        tvAppSearch.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(requireContext(), R.drawable.app_search),
            null, null, null
        )
        ivEmptyStateLogo.visibility = View.VISIBLE
        setupFbFriendsRecycler()
        fbFriendsAdapter.clear()
        updateFbButtons()
    }

    /**
     * Exactly one of the two logged-in Facebook buttons is visible: app search when nothing is
     * selected, and add-to-contacts once at least one friend is selected.
     */
    private fun updateFbButtons() {
        if (fbFriendsDelegate.selectedUsers.isEmpty()) {
            btnFbLoggedAppSearch.visibility = View.VISIBLE
            btnFbLoggedAddToContacts.visibility = View.GONE
        } else {
            btnFbLoggedAppSearch.visibility = View.GONE
            btnFbLoggedAddToContacts.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with this code reloads the lists, whatever the result code.
        if (requestCode == activityRequestCode) {
            switchToLoad()
            presenter.loadInitialData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.contacts_menu, menu)

        searchView = menu.findItem(R.id.action_search).actionView as SearchView

        // Query changes reach onQueryChanged only after 750 ms without typing.
        searchView?.setOnQueryTextListener(DebouncedQueryListener(this, 750L))
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val searchItem: MenuItem = menu.findItem(R.id.action_search)
        // Runs again after each invalidateOptionsMenu call in showAllLists, removeUserFromList and
        // showUserUpdated.
        searchItem.isVisible = !isListEmpty
    }

    /**
     * The last trimmed query. A repeat such as "ann " after "ann" trims to the same text and is
     * ignored.
     */
    private var searchQuery: String? = ""

    override fun onQueryChanged(newText: String?, fromSubmit: Boolean) {
        val trimmedNewText = newText?.trim()
        if (trimmedNewText == searchQuery) return

        searchQuery = newText?.trim()?.toString()
        // A cleared query restores the contacts view: it reloads the full lists, puts
        // contactsDelegate back at key 23 and clears all search selections.
        if (TextUtils.isEmpty(newText)) {
            searchView?.clearFocus()
            switchToLoad()
            adapter.clear()
            presenter.loadInitialData()
            adapter.delegatesManager.removeDelegate(23)
                .addDelegate(23, contactsDelegate)
            // Reattaches the same adapter so the rows are rebuilt with the delegate now at key 23.
            rvRoot.setAdapter(adapter)
            selectableManager.clearAll()
        } else {
            if (fromSubmit) {
                searchView?.clearFocus()
            }
            fabAdd.hide()
            refreshPending = true
            switchToLoad()
            adapter.delegatesManager.removeDelegate(23)
                .addDelegate(23, addUserDelegate)
            rvRoot.setAdapter(adapter)
            // The untrimmed text is passed to the presenter; searchQuery above keeps the trimmed
            // form.
            presenter.search(query = newText)
        }
    }

    /**
     * Receives pages of search results. A refresh or new search clears the list first, and later
     * pages, requested through onLoadMore, are appended.
     */
    override fun showUsers(contacts: List<User>?) {
        // clear when user search contact itself before data update
        if (srlContacts.isRefreshing || refreshPending) {
            srlContacts.setRefreshing(false)
            refreshPending = false
            adapter.clear()
        }
        adapter.addItems(contacts.orEmpty())
        val isEmpty = adapter.isEmpty()
        // No rows with no query means there are no contacts at all, so the empty state is shown;
        // no rows for a query shows not_found instead.
        if (isEmpty) {
            if (searchQuery.isNullOrEmpty()) {
                showEmptyState()
            } else {
                switchTo("not_found")
            }
        } else {
            switchToMain()
        }
    }

    /**
     * Receives a full load of contacts plus both request lists, with null lists treated as empty.
     */
    override fun showAllLists(incomingRequests: List<User>?, outgoingRequests: List<User>?, contacts: List<User>?) {
        val incomingRequests = incomingRequests.orEmpty()
        val outgoingRequests = outgoingRequests.orEmpty()
        val contacts = contacts.orEmpty()
        if (srlContacts.isRefreshing) {
            srlContacts.setRefreshing(false)
            adapter.clear()
        }
        // The count is shown only when fewer than 20 requests came back.
        moreItemIncomingRequestDelegate.showCount = incomingRequests.size < 20
        moreItemOutgoingRequestDelegate.showCount = outgoingRequests.size < 20

        adapter.setItems(contacts)
        adapter.addIncomingRequests(incomingRequests)
        adapter.addOutgoingRequests(outgoingRequests)

        // Three rows are assumed visible: with 5 items in the incoming adapter, moreCount is 2.
        moreItemIncomingRequestDelegate.moreCount = getIncomingItems().items.size - 3
        moreItemOutgoingRequestDelegate.moreCount = getOutgoingItems().items.size - 3

        // Computed after all three lists are added; invalidateOptionsMenu then reruns
        // onPrepareOptionsMenu so the search item follows it.
        isListEmpty = adapter.isEmpty()
        requireActivity().invalidateOptionsMenu()

        // With nothing listed, the empty state loads Facebook suggestions; otherwise the FAB,
        // title and list come back.
        if (isListEmpty) {
            showEmptyState()
            fbFriendsPresenter.loadFriends()
        } else {
            fabAdd.show()
            toolbar?.setTitle(getTitle())
            ivEmptyStateLogo.visibility = View.GONE
            switchToMain()
        }
    }

    /**
     * Shows the logged-in Facebook block with the given suggestions in the empty state.
     */
    override fun showFriends(users: List<User>, shouldAddMoreItem: Boolean) {
        switchToMain()
        vgFbLogged.visibility = View.VISIBLE
        vgFbUnLogged.visibility = View.GONE
        tvSubtitle.text =
            getString(R.string.contacts_empty_state_subtitle_fb_logged)

        // The list is replaced only when the first user differs from the current first item.
        if ((fbFriendsAdapter.items.firstOrNull() as? User) != users.firstOrNull()) {
            fbFriendsAdapter.setItems(users)
        }

        if (shouldAddMoreItem) {
            fbFriendsAdapter.addItems(listOf())
        } else {
            fbFriendsAdapter.addItem(FbMoreItem())
        }
    }

    /**
     * Subtracts the rows above the first user so the presenter gets a count of users only: with
     * currentCount 25 and the first user at index 5, the count is 20.
     */
    override fun onLoadMore(currentCount: Int) {
        val count = currentCount - adapter.findFirstUserIndex()
        presenter.search(count, searchView?.query?.toString())
    }

    /**
     * Shows the logged-out block with the Facebook auth button instead of suggestions.
     */
    override fun onSkipTour() {
        tvSubtitle.text =
            getString(R.string.contacts_empty_state_subtitle_fb_unlogged)
        vgFbLogged.visibility = View.GONE
        vgFbUnLogged.visibility = View.VISIBLE
    }

    /**
     * Opens the profile of the user at this outer-adapter position; rows that are not users are
     * ignored.
     */
    override fun onDeleteClick(position: Int) {
        val user = adapter.getItem(position) as? User
        if (user != null) {
            startActivity(OtherUserProfileActivity.createIntent(requireContext(), user))
        }
    }

    override fun onSwipeDismissed(position: Int) {
        val user = adapter.getItem(position) as User
        presenter.removeFriendById(user.id)
    }

    /**
     * When the removal leaves no rows, it shows the empty state and then switches to load, which
     * hides vgEmptyState until showFriends switches back to main.
     */
    override fun removeUserFromList(position: Int) {
        adapter.getItemAt(position, adapter.items)
        isListEmpty = adapter.isEmpty()
        if (isListEmpty) {
            requireActivity().invalidateOptionsMenu()
            showEmptyState()
            switchToLoad()
            fbFriendsPresenter.loadFriends()
        }
    }

    override fun onRetry() {
        switchToLoad()
        presenter.loadInitialData()
    }

    /**
     * If the user is now a friend, they move from incoming requests into the contacts; otherwise
     * only their request row is redrawn. The badge stays on while incoming requests remain.
     */
    override fun showUser(user: User) {
        val accepted = user.relation?.isFriend == true
        val incomingAdapter = adapter.incomingRequestsAdapter
        incomingRequestDelegate.cancelRequest(user)
        if (accepted) {
            adapter.removeIncomingRequest(user)
            adapter.addItem(user)
        } else {
            incomingAdapter.notifyItemChanged(incomingAdapter.items.indexOf(user))
        }

        setBottomBarEnabled(!incomingAdapter.isEmpty())
    }

    private fun setBottomBarEnabled(enabled: Boolean) {
        val activity = dataBaseActivity as MainActivity
        activity.showContactsBadge(enabled)
    }

    /**
     * The mode tells which nested request list the position belongs to; any other mode throws.
     */
    override fun onAcceptClick(position: Int, mode: Int) {
        val user: User? =
            when (mode) {
                ContactRequestAdapter.modeAccept -> getIncomingItems().getItem(position) as? User
                ContactRequestAdapter.modeReadOnly -> getOutgoingItems().getItem(position) as? User
                else -> throw IllegalStateException("Unknown requests adapter type")
            }
        if (user != null) {
            startActivity(OtherUserProfileActivity.createIntent(requireContext(), user))
        }
    }

    /**
     * Drops the user from whichever request lists their relation flags point to, then handles a
     * newly empty list the same way removeUserFromList does.
     */
    override fun showUserUpdated(user: User, isFriend: Boolean) {
        if (user.relation?.hasIncomingRequest == true) {
            adapter.removeIncomingRequest(user)
        }
        if (user.relation?.hasOutgoingRequest == true) {
            adapter.removeOutgoingRequest(user)
        }
        isListEmpty = adapter.isEmpty()
        if (isListEmpty) {
            requireActivity().invalidateOptionsMenu()
            showEmptyState()
            switchToLoad()
            fbFriendsPresenter.loadFriends()
        }

        setBottomBarEnabled(!getIncomingItems().isEmpty())
    }

    /**
     * Resets isListEmpty and reloads without an animated switch.
     */
    override fun onLoadComplete() {
        switchToLoad(false)
        isListEmpty = false
        presenter.loadInitialData()
    }

    override fun onSendRequest(user: User) {
        trackAction(getString(R.string.analytics_action_contacts_request_approved))
        presenter.addFriend(user)
    }

    /**
     * Stays checked until a failure unchecks it in showUserFailed.
     */
    override fun showUserLoading(user: User) {
        selectableManager.setChecked(user)
    }

    override fun onDeleteClick(user: User) {
        trackAction(getString(R.string.analytics_action_contacts_request_declined))
        presenter.removeFriend(user)
    }

    /**
     * Unchecks the user and rebinds their row by id; the error toast is skipped when hideError is
     * set or no message is given.
     */
    override fun showUserFailed(user: User, hideError: Boolean, error: String?) {
        selectableManager.setUnchecked(user, false)
        val indexOfUser = adapter.indexOfUser(user.id, adapter.items)
        adapter.updateItem(user, indexOfUser)
        if (!hideError && error != null) {
            activity?.showToastMessage(error)
        }
    }
}
