/*
 * Lets the user pick participants for an event that is either still a draft or already saved,
 * using a DraftEventRelationsPresenter or an EventRelationsPresenter chosen from the event passed
 * in the intent. Loaded users flow from the presenter into showUsers and a LoadMoreAdapter. The
 * head of that adapter is always two action buttons and three group rows, which resetAdapter
 * re-adds after every clear. Search text, group dialogs, per-user toggles and results from child
 * screens all send requests back to the presenter, and most of them end in a reload of the list.
 * The adapter must exist before the first loadUsers call, so onCreate builds the RecyclerView
 * before it loads.
 */
package biz.cylevik.gifteka.ui.events.create.stage2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage2.bygroup.AddParticipantByGroupTypeActivity
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity
import biz.cylevik.gifteka.ui.invite.InviteActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import unnamed.BaseUsersPresenter
import unnamed.DebouncedQueryListener
import unnamed.DelayConfig
import unnamed.DraftEventRelationsPresenter
import unnamed.EventRelationsPresenter
import unnamed.EventViewModel
import unnamed.FriendGroupAdapter
import unnamed.GroupItem
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.ParticipantsAdapter
import unnamed.RecipientButtonAdapter
import unnamed.ViewStateSwitcher
import unnamed.getDrawable

/**
 * Экран добавления участника в событие. Выставляются поля [selectedUsers],[eventViewModel].
 * Есть два состояния: когда человек еще не сохранил событие и когда событие уже было сохранено.
 *
 * Полезная инфа:
 * Отталкиваясь от requestCode в [onActivityResult]  можно понять откуда вернулся результ:
 * [AddParticipantByGroupTypeActivity],[AddFacebookUsersActivity]
 */
class AddParticipantsActivity :
        BaseActivity(),
        DebouncedQueryListener.Listener,
        LoadMoreAdapter.LoadMoreListener,
        LoadStateHost,
        BaseUsersPresenter.View2,
        ParticipantsAdapter.ParticipantActionListener,
        FriendGroupAdapter.GroupCallback {

    /**
     * Read lazily from the intent extra set by createIntent; its draft state picks the presenter
     * and drives most of the branching below.
     */
    private val eventViewModel: EventViewModel by lazy {
        intent.getParcelableExtra<EventViewModel>(EXTRA_IN_EVENT)
    }

    /**
     * When true, the finish button and the finish menu item are hidden, and a back press returns
     * RESULT_OK.
     */
    private val onlyInviteParticipants: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IN_ONLY_INVITE, false)
    }

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    private lateinit var rvUsers: RecyclerView
    private lateinit var vgFinish: ViewGroup
    private lateinit var tvFinish: TextView
    private lateinit var adapter: LoadMoreAdapter<Any>
    private lateinit var addParticipantDelegate: ParticipantsAdapter
    private lateinit var friendsGroupDelegate: FriendGroupAdapter
    private lateinit var presenter: BaseUsersPresenter

    private var searchView: SearchView? = null
    /**
     * Holds the last trimmed search text so onQueryChanged can skip repeated queries; it starts
     * empty, which matches the unfiltered list.
     */
    private var query: String? = ""
    /**
     * Filled from the Facebook screen's result list in onActivityResult.
     */
    private var selectedUsers: ArrayList<User>? = null
    /**
     * Set when a search request goes out and cleared by the next showUsers, which then empties the
     * adapter so the search results replace the current rows.
     */
    private var searchPending = false

    /**
     * Exposes the list as the view that the LoadStateHost load-state switching shows.
     */
    override val mainView: View get() = rvUsers

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_users)
        // The presenter is picked once here; showGroupOptionsDialog relies on the non-draft branch
        // having produced an EventRelationsPresenter.
        presenter = if (eventViewModel.isDraft()) {
            DraftEventRelationsPresenter(this, eventViewModel.draftEvent!!.id)
        } else {
            EventRelationsPresenter(this, eventViewModel.event!!.id)
        }
        rvUsers = findViewById(R.id.rvUsers)
        vgFinish = findViewById(R.id.vgFinish)
        tvFinish = findViewById(R.id.tvFinish)

        showDefaultState()
        bindLoadAndError(this, this)
        switchToLoad(false)

        updateFinishButton()

        // The adapter is built before loadUsers so that showUsers has somewhere to add the rows.
        initRecyclerView()
        presenter.loadUsers()

        val screenName = getString(R.string.analytics_screen_add_event_invite_participants)
        assignScreenName(screenName)
    }

    /**
     * Picks one of three states. In only-invite mode the button is hidden. For a draft it is shown
     * with the run text. For a saved event, a clear icon tinted indigo becomes the Up indicator
     * and the button gets the add text, with its visibility left as the layout sets it.
     */
    private fun updateFinishButton() {
        if (onlyInviteParticipants) {
            vgFinish.visibility = View.GONE
        } else if (eventViewModel.isDraft()) {
            vgFinish.visibility = View.VISIBLE
            tvFinish.text = getString(R.string.event_draft_add_recipient_action_run)
        } else {
            val clearDrawable = getDrawable(R.drawable.ic_clear, this)
            clearDrawable.setColorFilter(ContextCompat.getColor(this, R.color.indigo), PorterDuff.Mode.SRC_IN)
            supportActionBar?.setHomeAsUpIndicator(clearDrawable)
            tvFinish.text = getString(R.string.event_add_recipient_action)
        }
        // The listener is attached in every branch, including when the button is hidden.
        vgFinish.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this))
    }

    /**
     * Ignores further taps for the delay after one is handled. For example, if the delay were 500
     * ms, a second tap 200 ms later would be dropped and one 600 ms later would go through.
     */
    private class DebouncedClickListener(
            private val delay: Long,
            private val activity: AddParticipantsActivity
    ) : View.OnClickListener {

        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                (activity.presenter as? DraftEventRelationsPresenter)?.createEvent()

                // Clicks are re-enabled on the view's handler after the delay, so the listener
                // keeps its activity reference until then.
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    /**
     * The Facebook and e-mail buttons and the three group rows always head the list and are
     * re-added after every clear.
     */
    private fun addGroupItems(){
        // Ids 101 and 102 double as the request codes used when these buttons open the Facebook
        // and invite screens.
        adapter.addItem(RecipientButtonAdapter.ButtonItem(101, getString(R.string.contacts_add_friend_find_in_fb), getDrawable(R.drawable.ic_choose_hero_fb, this)))
        adapter.addItem(RecipientButtonAdapter.ButtonItem(102, getString(R.string.contacts_add_friend_invite_by_email), getDrawable(R.drawable.ic_choose_hero_mail, this)))
        adapter.addItem(GroupItem(GroupType.FAMILY))
        adapter.addItem(GroupItem(GroupType.RELATIVES))
        adapter.addItem(GroupItem(GroupType.FRIENDS))
    }

    override fun onBackPressed() {
        if (onlyInviteParticipants) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_participants_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val finishItem = menu.findItem(R.id.action_finish)
        // Finishing from the menu applies only to a draft outside only-invite mode.
        finishItem.isVisible = eventViewModel.isDraft() && !onlyInviteParticipants
        searchView = searchItem.actionView as SearchView
        // Query callbacks arrive through DebouncedQueryListener 750 ms after typing stops.
        searchView?.setOnQueryTextListener(DebouncedQueryListener(this, 750L))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_finish -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Вызовется после delay от последней попытки ввода.
    override fun onQueryChanged(q: String?, needFinish: Boolean) {
        // The comparison uses trimmed text, so typing "ann" and then "ann " triggers no new load.
        // A null query trims to null and differs from the stored empty string.
        if (q?.trim() == query) {
            return
        }
        query = q?.trim()
        // Blank text returns to the full list with the header rows restored; any other text is
        // sent as a search, and focus is dropped when the listener asks to finish.
        if (q.isNullOrBlank()) {
            resetAdapter()
            switchToLoad(true)
            presenter.loadUsers()
        } else {
            if (needFinish) {
                searchView?.clearFocus()
            }
            // Marks the request so that the next showUsers replaces the rows instead of appending
            // to them.
            searchPending = true
            switchToLoad(true)
            presenter.loadUsers(searchValue = q)
        }
    }

    private fun initRecyclerView() {
        adapter = LoadMoreAdapter(this)
        friendsGroupDelegate = FriendGroupAdapter(adapter, this, this)
        addParticipantDelegate = ParticipantsAdapter(adapter, this, this)

        adapter.delegatesManager
                .addDelegate(addParticipantDelegate)
                .addDelegate(friendsGroupDelegate)
                .addDelegate(RecipientButtonAdapter(this, { position ->
                    val item = adapter.getItem(position) as RecipientButtonAdapter.ButtonItem
                    // Button clicks are routed by item id; any id other than 101 or 102 is
                    // ignored.
                    when (item.id) {
                        101 -> {
                            val intent = AddFacebookUsersActivity.createIntentWithEvent(this, eventViewModel)
                            startActivityForResult(intent, 101)
                        }
                        102 -> {
                            startActivityForResult(InviteActivity.newIntent(this),
                                    102)
                        }
                    }
                }))
        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = adapter
        // Header rows go in before any user is loaded, which gives positions 0 to 4 to the two
        // buttons and the three groups.
        addGroupItems()
    }

    override fun onLoadMore(page: Int) {
        // Later pages reuse the current search text, or null if the menu has not yet created the
        // SearchView.
        presenter.loadUsers(page, searchView?.query?.toString())
    }

    override fun onTitleClicked(position: Int) {
        val item = adapter.items[position] as GroupItem
        // A null draftEvent means a saved event, so the saved-event intent is built. Both branches
        // use request code 103, which reloads the list on return.
        if (eventViewModel.draftEvent == null) {
            val intent = AddParticipantByGroupTypeActivity.newIntent(this, item.groupType, eventViewModel.event!!)
            startActivityForResult(intent, 103)
        } else {
            val intent = AddParticipantByGroupTypeActivity.newDraftIntent(this, item.groupType, eventViewModel.draftEvent!!)
            startActivityForResult(intent, 103)
        }
    }

    override fun onStatusClicked(position: Int) {
        // Drafts only offer adding a group; saved events also offer removing it.
        if (eventViewModel.isDraft()) {
            val item = adapter.items[position] as GroupItem
            showAddGroupDialog(item)
        } else {
            val item = adapter.items[position] as GroupItem
            showGroupOptionsDialog(item)
        }
    }

    private fun showAddGroupDialog(item: GroupItem) {
        val dialogItems = arrayOf(getString(R.string.event_participants_group_action_add))
        AlertDialog.Builder(this).setItems(dialogItems) { _, which ->
            val addIndex = 0
            when (which) {
                addIndex -> presenter.inviteGroupWithLoading(item.groupType)
            }
        }.create().show()
    }

    private fun showGroupOptionsDialog(item: GroupItem) {
        val dialogItems = arrayOf(
                getString(R.string.event_participants_group_action_add),
                getString(R.string.event_participants_group_action_remove)
        )

        AlertDialog.Builder(this).setItems(dialogItems) { _, which ->
            val addIndex = 0
            val removeIndex = 1
            when (which) {
                addIndex -> presenter.inviteGroupWithLoading(item.groupType)
                // This cast matches onCreate, where a non-draft event gets an
                // EventRelationsPresenter.
                removeIndex -> (presenter as EventRelationsPresenter).removeGroup(item.groupType)
            }
        }.create().show()
    }

    override fun onGroupInvited() {
        // After a group change the list is rebuilt from the header rows and reloaded.
        resetAdapter()
        switchToLoad(false)
        presenter.loadUsers()
    }

    override fun onGroupRemoved() {
        resetAdapter()
        switchToLoad(false)
        presenter.loadUsers()
    }

    private fun resetAdapter() {
        // Clearing also drops the header rows, so they are added back straight away.
        adapter.clear()
        addGroupItems()
    }

    /**
     * During a search, any incoming user equal to an item already shown is dropped before adding,
     * so a repeated page adds nothing twice; with no search text, users are appended as given.
     */
    override fun showUsers(users: List<User>) {
        switchToMain()

        if (searchPending) {
            searchPending = false
            adapter.clear()
        }
        if (searchView?.query.toString().isNotEmpty()) {
            adapter.resetLoadState()
            val newItems = mutableListOf<Any>()
            newItems.addAll(users)
            newItems.removeAll(adapter.items)
            adapter.addItems(newItems)
        } else {
            adapter.addItems(users)
        }
    }

    override fun onUserClicked(user: User) {
        startActivity(OtherUserProfileActivity.createIntent(this, user))
    }

    /**
     * The toggle goes to the presenter at once; updateUser later confirms it or rolls it back.
     */
    override fun onUserSelectionChanged(user: User, invited: Boolean) {
        val action = getString(R.string.analytics_action_select_participant)
        trackAction(action)
        presenter.inviteUser(eventViewModel.getId(), user, invited)
    }

    /**
     * Stops the user's loading indicator and, if the request failed, flips the selection back so
     * the row matches its state before the tap.
     */
    override fun updateUser(user: User?, success: Boolean) {
        addParticipantDelegate.clearLoading(user!!)
        if (!success) {
            addParticipantDelegate.toggleSelection(user)
        }
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showDraftEvent(draftEvent: DraftEvent) {
        // The screen closes as soon as the presenter delivers a draft event.
        finish()
    }

    override fun onRetry() {
        switchToLoad()
        presenter.loadUsers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; the request code tells which child screen answered.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    val addedUsers = data?.getParcelableArrayListExtra<User>("EXTRA_OUT_USERS")
                    // The Facebook screen's list replaces selectedUsers only when it is present,
                    // so a result without the extra keeps the earlier value.
                    if (addedUsers != null) {
                        selectedUsers = addedUsers
                    }
                }
                102 -> {
                    // A user returned by the invite screen is marked selected and shown in the
                    // list.
                    InviteActivity.getResultUser(data)?.let {user ->
                        addSelectedUser(user)
                    }
                }
                103 -> {
                    resetAdapter()
                    switchToLoad()
                    presenter.loadUsers()
                }
            }
        }
    }

    /**
     * The user is marked selected in the delegate before the row is added or replaced, so the row
     * renders as selected. A new row goes to index 2, right after the two buttons and before the
     * group rows.
     */
    private fun addSelectedUser(user: User) {
        addParticipantDelegate.selectedUsers.put(user.id, true)

        val oldUserPosiion = findUserPosition(user.id)
        if(oldUserPosiion == -1) {
            adapter.addItem(user, 2)
        }else{
            adapter.updateItem(user, oldUserPosiion)
        }
    }

    /**
     * A linear scan that returns the index of the first User row with the given id, or -1 if there
     * is none; rows that are not users are skipped.
     */
    private fun findUserPosition(userId: Int):Int{
        adapter.items.forEachIndexed { index, item ->
            (item as? User)?.let {user ->
                if(user.id == userId) return index
            }
        }
        return -1
    }

    companion object {
        private val TAG = "TAG_${AddParticipantsActivity::class.java.simpleName}"
        private const val EXTRA_IN_EVENT = "EXTRA_IN_EVENT"
        private const val EXTRA_IN_ONLY_INVITE = "EXTRA_IN_ONLY_INVITE"

        /**
         * onlyInviteParticipants defaults to false, which gives the full add flow with the finish
         * button.
         */
        fun createIntent(context: Context,
                         eventViewModel: EventViewModel,
                         onlyInviteParticipants: Boolean= false) : Intent {
            return Intent(context, AddParticipantsActivity::class.java).apply {
                putExtra(EXTRA_IN_EVENT, eventViewModel)
                putExtra(EXTRA_IN_ONLY_INVITE, onlyInviteParticipants)
            }
        }
    }
}
