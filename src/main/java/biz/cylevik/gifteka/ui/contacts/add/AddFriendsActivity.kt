/*
 * Shows a screen for finding and adding friends, built on one RecyclerView whose adapter holds
 * mixed items: two action buttons, a placeholder, and User rows. Typing in the toolbar search view
 * goes through a debounced listener into onQueryChanged, which asks FriendsPresenter for users.
 * The presenter answers through onUsersLoaded, onFriendActionResult and showErrorMessage. The
 * searching flag and the saved searchQuery decide whether results replace the list or are appended
 * as further pages. Clearing the query restores the default buttons and placeholder.
 */
package biz.cylevik.gifteka.ui.contacts.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.TextView

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity
import biz.cylevik.gifteka.ui.invite.InviteActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity

import com.gifteka.R

import java.util.ArrayList
import java.util.Collections

import unnamed.AddFriendAdapter
import unnamed.CheckedItemTracker
import unnamed.DebouncedQueryListener
import unnamed.FriendsPresenter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.PlaceholderAdapter
import unnamed.RecipientButtonAdapter
import unnamed.UserHolder
import unnamed.ViewStateSwitcher
import unnamed.getDrawable
import unnamed.showToastMessage

class AddFriendsActivity : BaseActivity(),
        DebouncedQueryListener.Listener,
        LoadMoreAdapter.LoadMoreListener,
        LoadStateHost,
        FriendsPresenter.FriendsView {

    companion object {
        private val TAG = AddFriendsActivity::class.java.simpleName

        fun newIntent(context: Context): Intent {
            return Intent(context, AddFriendsActivity::class.java)
        }
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    override val mainView: View
        get() = rvUsers

    private val rvUsers by lazy { findViewById(R.id.rvUsers) as RecyclerView }

    private lateinit var presenter: FriendsPresenter
    /**
     * Created at construction with this activity as its load-more listener, so later pages arrive
     * through onLoadMore.
     */
    private val adapter = LoadMoreAdapter<Any>(this)
    private lateinit var selectableManager: CheckedItemTracker<Any>

    private lateinit var addUsersPlaceholderItem: PlaceholderAdapter.PlaceholderItem
    /**
     * Holds the last trimmed query and starts empty, so an empty or blank first query returns
     * early and changes nothing.
     */
    private var searchQuery: String? = ""
    private var menuItems = mutableListOf<RecipientButtonAdapter.ButtonItem>()
    /**
     * Set when a new search starts so that its first result page clears the old list; pages loaded
     * later leave it false and are appended.
     */
    private var searching: Boolean = false
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        showDefaultState()
        bindLoadAndError(this)

        initRecyclerView()
        switchToMain()

        presenter = FriendsPresenter(this)

        assignScreenName(getString(R.string.analytics_screen_contacts_find))
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun initRecyclerView() {
        initMenuItems()
        // Items are told apart by user id; every non-user item maps to -1.
        selectableManager = CheckedItemTracker(adapter) { if (it is User) it.id else -1 }

        adapter.delegatesManager
                .addDelegate(AddFriendAdapter(
                        context = this, manager = selectableManager,
                        itemClick = {
                            val user = adapter.getItem(it) as User
                            startActivity(OtherUserProfileActivity.createIntent(this@AddFriendsActivity, user))
                    },
                        checkBoxClick = {
                            val user = adapter.getItem(it) as User
                            presenter.onUserUpdated(user)
                        }))
                .addDelegate(RecipientButtonAdapter(this) {
                    // The click gives an adapter position, and the item there is read back to
                    // learn which button was pressed.
                    val item = adapter.getItem(it) as RecipientButtonAdapter.ButtonItem
                    when (item.id) {
                        MenuItem.FB -> startActivityForResult(
                                AddFacebookUsersActivity.createIntent(
                                        this@AddFriendsActivity),MenuItem.RQ_ADD_FB)
                        MenuItem.MAILBOX -> startActivityForResult(
                                InviteActivity.newIntent(this), MenuItem.RQ_MAILBOX)
                    }
                })
                .addDelegate(PlaceholderAdapter(this))

        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = adapter

        // Buttons go in before the placeholder, so the two buttons fill positions 0 and 1;
        // onActivityResult relies on this.
        addMenuItems()
        addPlaceholder()
    }

    private fun initMenuItems() {
        addUsersPlaceholderItem = PlaceholderAdapter.PlaceholderItem(getString(R.string.add_users_placeholder))
        menuItems += RecipientButtonAdapter.ButtonItem(MenuItem.FB,
                getString(R.string.contacts_add_friend_find_in_fb),
                getDrawable(R.drawable.ic_choose_hero_fb, this))
        menuItems += RecipientButtonAdapter.ButtonItem(MenuItem.MAILBOX,
                getString(R.string.contacts_add_friend_invite_by_email),
                getDrawable(R.drawable.ic_choose_hero_mail, this))
    }

    override fun onUserUpdated(user: User) {
        selectableManager.setChecked(user)
    }

    private fun addMenuItems() {
        menuItems.forEach(adapter::addItem)
    }

    private fun addPlaceholder() {
        adapter.addItem(addUsersPlaceholderItem)
    }

    private fun removePlaceholder() {
        adapter.removeItemAt(adapter.items.indexOf(addUsersPlaceholderItem))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed child screens are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // A result from the Facebook screen is accepted but changes nothing here.
            MenuItem.RQ_ADD_FB -> {
            }
            MenuItem.RQ_MAILBOX -> {
                // Position 2 places the invited user right after the two action buttons.
                InviteActivity.getResultUser(data)?.let { adapter.addItem(it, 2) }
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.contacts_menu, menu)
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        // The listener waits 750 ms before reporting text changes to onQueryChanged.
        searchView?.setOnQueryTextListener(DebouncedQueryListener(this, 750L, 2))
        return true
    }

    override fun onQueryChanged(query: String?, now: Boolean) {
        // Repeats are skipped after trimming, so "ann " after "ann" causes no reload.
        if (query?.trim() == searchQuery) {
            return
        }

        searchQuery = query?.trim()

        // The emptiness check uses the untrimmed text, while the repeat check above compares
        // trimmed text. A blank query such as "  " therefore returns early when the previous query
        // was empty.
        if (TextUtils.isEmpty(query)) {
            searchView?.clearFocus()
            // Clearing and then re-adding rebuilds the same default layout that initRecyclerView
            // creates.
            adapter.clear()

            addMenuItems()
            addPlaceholder()

        } else {
            // The now flag only decides whether the keyboard is dismissed. The search runs either
            // way.
            if (now) {
                searchView?.clearFocus()
            }
            searching = true
            switchToLoad(true)
            removePlaceholder()
            // The untrimmed query is passed on, even though the trimmed form is what gets saved.
            presenter.loadUsers(query = query)
        }

    }

    override fun onUsersLoaded(users: List<User>) {
        if (searching) {
            searching = false
            // Only the first page of a new search wipes the list. Later pages skip this and are
            // appended.
            adapter.clear()
        }
        // Users already shown are dropped from the incoming list before it is appended.
        removeDuplicates(users)
        adapter.addItems(users)
        switchToMain()
    }

    /**
     * Walks both lists from the end so that removeAt does not shift indexes still to be visited.
     * Adapter items that are not users, such as the button items, are skipped. The list passed in
     * is changed in place, so it must be an ArrayList or the cast throws.
     */
    private fun removeDuplicates(users: List<User>) {
        (adapter.itemCount - 1 downTo 0).forEach { index ->
            (users.size - 1 downTo 0).forEach { j ->
                val item = adapter.items[index]
                if (item is User && item.id == users[j].id) {
                    (users as ArrayList<User>).removeAt(j)
                }
            }
        }
    }

    override fun onLoadMore(page: Int) {
        // The page is read from the search view's current text rather than from searchQuery.
        val query = searchView?.query.toString().trim()

        if (TextUtils.isEmpty(query)) {
            // With no query, an empty page is added instead of loading anything.
            adapter.addItems(Collections.emptyList<User>())
        } else {
            presenter.loadUsers(page, query)
        }
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun onRetry() {
        switchToLoad()
        // A retry calls the presenter with no page or query arguments.
        presenter.loadUsers()
    }

    override fun onFriendActionResult(user: User, accept: Boolean, errorMessage: String?) {
        // The row is unchecked and then redrawn at the position of the item with the same id.
        selectableManager.setUnchecked(user, false)
        adapter.updateItem(user, indexOfUser(user.id))

        // The updated user is posted to the app-wide bus, so other subscribers see the change.
        MainApp.bus.post(UserHolder(user))

        // An error toast is shown only for a rejected action that came with a message.
        if (!accept && errorMessage != null) {
            showToastMessage(errorMessage)
        }
    }

    private fun indexOfUser(id: Int): Int {
        return adapter.items.indexOfFirst { item -> item is User && item.id == id }
    }

    /**
     * FB and MAILBOX are button ids. They share their values with the request codes, so each
     * button's id equals the code it is started with.
     */
    private class MenuItem {
        companion object {
            const val FB = 101
            const val MAILBOX = 103

            const val RQ_ADD_FB = 101
            const val RQ_MAILBOX = 103
        }
    }

}
