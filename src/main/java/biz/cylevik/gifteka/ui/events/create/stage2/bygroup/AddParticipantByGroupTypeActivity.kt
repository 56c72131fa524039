/*
 * Lists the users of one group type for an event or a draft event, and lets the user select people
 * to invite, add the selection or remove the group. The presenter is picked by the draft flag, and
 * it calls back into showUsers, onUsersAdded, hideLoading and updateUser. Search, pull to refresh
 * and paging all go through presenter.loadUsers. A refresh or a new query makes the next showUsers
 * replace the list instead of adding to it. Each membership callback sets participantsChanged,
 * which makes the back press return RESULT_OK.
 */
package biz.cylevik.gifteka.ui.events.create.stage2.bygroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import unnamed.EventUsersPresenter
import unnamed.DebouncedQueryListener
import unnamed.DraftEventUsersPresenter
import unnamed.EmptyStateHost
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.ParticipantsAdapter
import unnamed.UsersPresenter
import unnamed.ViewStateSwitcher
import unnamed.bindEmptyState

class AddParticipantByGroupTypeActivity : BaseActivity(), DebouncedQueryListener.Listener,
        LoadMoreAdapter.LoadMoreListener,
        EmptyStateHost, LoadStateHost, ParticipantsAdapter.ParticipantActionListener, UsersPresenter.UsersView {

    /**
     * The users list is the main view that the load, error and empty state switching shows or
     * hides.
     */
    override val mainView: View get() = usersList

    override var tvErrorMessage: TextView
        get() = titleView
        set(view) {
            this.titleView = view
        }

    override fun setEmptyView(view: TextView) {
        this.emptyView = view
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    lateinit var titleView: TextView
    private lateinit var emptyView: TextView
    private lateinit var participantsRefresh: SwipeRefreshLayout
    private lateinit var usersList: RecyclerView
    private var searchView: SearchView? = null
    /**
     * Set when the search text changes, so that the next showUsers clears the old results before
     * adding the new ones.
     */
    private var queryChanged = false
    private lateinit var presenter: UsersPresenter
    private lateinit var adapter: LoadMoreAdapter<Any>
    private lateinit var addParticipantDelegate: ParticipantsAdapter
    /**
     * Set by the presenter callbacks that change participants. onBackPressed reads it to decide
     * the result.
     */
    private var participantsChanged = false
    /**
     * Holds the last trimmed query, so that repeated queries can be dropped.
     */
    private var searchQuery: String? = ""

    private val group: GroupType by lazy {
        // Both factory methods store the group, so this cast relies on the activity being launched
        // through them.
        intent.getSerializableExtra(EXTRA_GROUP) as GroupType
    }

    private val eventId: Int by lazy {
        // Falls back to 0 when the extra is missing.
        intent.getIntExtra(EXTRA_EVENT_ID, 0)
    }

    private val isDraft: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IS_DRAFT, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group_type)
        // The group is first read here, and the screen title comes from its string resource.
        setTitle(getString(group.stringId))
        participantsRefresh = findViewById(R.id.srlParticipants)
        usersList = findViewById(R.id.rvUsers)
        // A draft event gets DraftEventUsersPresenter; any other event gets
        // EventUsersPresenter.
        presenter = if (isDraft)
            DraftEventUsersPresenter(this, group, eventId)
        else
            EventUsersPresenter(this, group, eventId)
        showDefaultState()
        bindLoadAndError(this, this)
        bindEmptyState(this, this, getString(R.string.event_participants_group_no_users))
        participantsRefresh.setOnRefreshListener {
            // A refresh reloads page 0 with the current search text. showUsers sees isRefreshing
            // and clears the list before adding.
            presenter.loadUsers(0, searchView?.query?.toString())
        }
        setupAdapter()
        switchToLoad(false)
        presenter.loadUsers()
    }

    override fun onBackPressed() {
        // RESULT_OK is sent only after a change. Otherwise the caller gets the default result.
        if (participantsChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_participant_by_group_menu, menu)
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        // Text changes reach onQueryChanged through the debounced listener instead of directly.
        searchView!!.setOnQueryTextListener(DebouncedQueryListener(this, 750L, 2))
        return true
    }

    override fun onQueryChanged(query: String?, isSubmitted: Boolean) {
        // Ignore changes that only differ by surrounding whitespace
        if (query?.trim() == searchQuery) return
        searchQuery = query?.trim()
        if (isSubmitted) {
            // A submitted query takes focus off the search field. Plain typing leaves the focus
            // where it is.
            searchView?.clearFocus()
        }
        queryChanged = true
        // The untrimmed query is sent to the presenter. Only the repeat check uses the trimmed
        // text.
        presenter.loadUsers(query = query)
    }

    private fun setupAdapter() {
        adapter = LoadMoreAdapter(this)
        // One ParticipantsAdapter delegate renders every row. It is kept in a field so the
        // callbacks below can change selection and loading state.
        addParticipantDelegate = ParticipantsAdapter(adapter, this, this)
        adapter.delegatesManager.addDelegate(addParticipantDelegate)
        usersList.layoutManager = LinearLayoutManager(this)
        usersList.adapter = adapter
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Remove is hidden for drafts because its handler casts to
        // EventUsersPresenter, which drafts do not use.
        menu.findItem(R.id.action_remove).isVisible = !isDraft
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add -> presenter.submit()
            R.id.action_remove -> (presenter as EventUsersPresenter).removeGroup()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onRetry() {
        switchToLoad()
        presenter.loadUsers()
    }

    override fun onLoadMore(page: Int) {
        // Paging passes the current search text, so later pages stay within the active query.
        presenter.loadUsers(page, searchView?.query?.toString())
    }

    override fun onUserClicked(user: User) {
        startActivity(OtherUserProfileActivity.createIntent(this, user))
    }

    override fun onUserSelectionChanged(user: User, selected: Boolean) {
        trackAction(getString(R.string.analytics_action_select_participant))
        presenter.toggleInvitation(user, selected)
    }


    override fun showUsers(users: List<User>) {
        switchToMain()
        // For example, after pull to refresh, isRefreshing is true, so the old rows are removed
        // and page 0 takes their place. A plain load-more call only appends.
        if (participantsRefresh.isRefreshing || queryChanged) {
            participantsRefresh.isRefreshing = false
            queryChanged = false
            adapter.clear()
        }
        adapter.addItems(users)
        // The list is checked after adding, so an empty result shows the empty state text bound in
        // onCreate.
        if (adapter.isEmpty) {
            switchToEmpty()
        }
    }

    override fun onUsersAdded() {
        participantsChanged = true
        // After users are added, every row in the delegate is marked selected.
        addParticipantDelegate.selectAll()
    }

    override fun hideLoading() {
        participantsChanged = true
        // Marks a change and clears every selection in the delegate.
        addParticipantDelegate.deselectAll()
    }

    override fun updateUser(user: User, avatarChanged: Boolean) {
        participantsChanged = true
        addParticipantDelegate.clearLoading(user)
        // The row position is found by User equality in the current items.
        adapter.updateItem(user, adapter.items.indexOf(user))
        // An avatar-only update keeps the selection. Any other update flips the user's selection.
        if (!avatarChanged) addParticipantDelegate.toggleSelection(user)
    }


    companion object {

        private const val EXTRA_GROUP = "EXTRA_GROUP"
        private const val EXTRA_EVENT_ID = "EXTRA_EVENT_ID"
        private const val EXTRA_IS_DRAFT = "EXTRA_IS_DRAFT"

        fun newIntent(context: Context, groupType: GroupType, event: Event): Intent {
            // Opens the screen for a saved event, so EventUsersPresenter is used and Remove stays
            // visible.
            return buildIntent(context, groupType, event.id, false)
        }

        fun newDraftIntent(context: Context, groupType: GroupType, draftEvent: DraftEvent): Intent {
            // Opens the screen for a draft, so DraftEventUsersPresenter is used and Remove is
            // hidden.
            return buildIntent(context, groupType, draftEvent.id, true)
        }

        private fun buildIntent(context: Context, group: GroupType, eventId: Int, isDraft: Boolean): Intent {
            val intent = Intent(context, AddParticipantByGroupTypeActivity::class.java)
            intent.putExtra(EXTRA_GROUP, group)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            intent.putExtra(EXTRA_IS_DRAFT, isDraft)
            return intent
        }
    }

}
