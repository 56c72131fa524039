/*
 * Shows a searchable, paged list of users to choose from as the event recipient, headed by two
 * buttons that open a Facebook picker or an email invite. UserSearchPresenter loads users and
 * hands them back through showUsers. Search text arrives debounced through onQueryChanged, and
 * paging requests arrive through onLoadMore. A user picked in the list, or one returned by either
 * child screen, goes back to the caller as the EXTRA_RESULT_USERS extra with RESULT_OK, and this
 * activity then finishes.
 */
package biz.cylevik.gifteka.ui.events.create.stage1.recipient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.invite.InviteActivity
import com.gifteka.R
import unnamed.AvatarSizeRecipientAdapter
import unnamed.RecipientButtonAdapter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import android.support.v4.view.MenuItemCompat
import unnamed.DebouncedQueryListener
import unnamed.SelectableUserAdapter
import unnamed.UserSearchPresenter
import unnamed.ViewStateSwitcher
import unnamed.getDrawable

class SelectEventRecipientActivity : BaseActivity(),
    DebouncedQueryListener.Listener,
    LoadMoreAdapter.LoadMoreListener,
    LoadStateHost,
    SelectableUserAdapter.UserSelectionCallback,
    UserSearchPresenter.View2 {

    private
    val rvUsers: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvUsers) }
    /**
     * Optional user passed in through createIntent; it is given to the adapter and forwarded to
     * the Facebook picker.
     */
    private val selectedUser: User? by lazy { intent.getParcelableExtra<User>("EXTRA_USER") }

    private val adapter: SelectableUserAdapter by lazy {
        SelectableUserAdapter(
            this,
            selectedUser,
            this
        )
    }
    private val searchPresenter = UserSearchPresenter(this)
    private var searchView: SearchView? = null
    /**
     * Set when a new search starts, so that the next showUsers replaces the list instead of
     * appending to it.
     */
    private var reloadPending: Boolean = false
    /**
     * Trimmed text of the last search that was run. Because it starts as empty, an empty first
     * query is ignored, while a null query differs from it and triggers a reload.
     */
    private var currentQuery: String? = ""
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    companion object {
        fun createIntent(context: Context, selectedUser: User?): Intent {
            return Intent(context, SelectEventRecipientActivity::class.java).apply {
                putExtra("EXTRA_USER", selectedUser as Parcelable?)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_event_recipient)

        showDefaultState()
        bindLoadAndError(this, this)
        switchToLoad(false)
        initRecyclerView()

        // The first page is requested with no search value; its results arrive in showUsers.
        searchPresenter.loadUsers()

        assignScreenName(getString(R.string.analytics_screen_add_event_recipient))
    }

    override val mainView: View get() = rvUsers

    override fun onRetry() {
        switchToLoad(true)
        searchPresenter.loadUsers()
    }

    /**
     * nextPage is passed straight through as the presenter's offset, and the results are appended
     * in showUsers.
     */
    override fun onLoadMore(nextPage: Int) {
        searchPresenter.loadUsers(offset = nextPage)
    }

    private fun initRecyclerView() {
        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = adapter
        adapter.delegatesManager
                .addDelegate(AvatarSizeRecipientAdapter(this))
                .addDelegate(RecipientButtonAdapter(this) { position ->
                    val item = adapter.getItem(position) as RecipientButtonAdapter.ButtonItem
                    // ids of the buttons added in addSourceOptions()
                    when (item.id) {
                        // 101 and 102 serve both as the button ids set in addSourceOptions and as
                        // the request codes matched again in onActivityResult.
                        101 -> addViaFacebook()
                        102 -> addViaEmail()
                    }
                })
        addSourceOptions()
    }

    private fun addViaFacebook() {
        trackAction(getString(R.string.analytics_action_add_via_facebook))
        startActivityForResult(SelectEventRecipientFromFBActivity.newIntent(this, selectedUser), 101)
    }

    private fun addViaEmail() {
        trackAction(getString(R.string.analytics_action_add_via_email))
        startActivityForResult(InviteActivity.newIntent(this), 102)
    }

    private fun addSourceOptions() {
        adapter.addItem(RecipientButtonAdapter.ButtonItem(
            101,
            getString(R.string.contacts_add_friend_find_in_fb),
            getDrawable(R.drawable.ic_choose_hero_fb, this)
        ))
        adapter.addItem(RecipientButtonAdapter.ButtonItem(
            102,
            getString(R.string.contacts_add_friend_invite_by_email),
            getDrawable(R.drawable.ic_choose_hero_mail, this)
        ))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_event_recipient_menu, menu)
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        searchView!!.setOnQueryTextListener(DebouncedQueryListener(this, 750L, 2))
        return true
    }

    override fun onQueryChanged(query: String?, clearFocus: Boolean) {
        // The comparison uses trimmed text, so typing "bob " after "bob" does not reload. The
        // untrimmed query is still what gets sent to the presenter.
        if (query?.trim() == currentQuery) {
            return
        }
        currentQuery = query?.trim()

        if (clearFocus) {
            searchView?.clearFocus()
        }
        // The list is not cleared here, so the current rows stay in the adapter until the new
        // results arrive in showUsers.
        reloadPending = true
        switchToLoad(true)
        searchPresenter.loadUsers(searchValue = query)
    }

    override fun showUsers(users: List<User>) {
        switchToMain()

        // On a fresh search the list is rebuilt. Clearing also removes the two source buttons, so
        // they are added back ahead of the users. Results for later pages are simply appended.
        if (reloadPending) {
            reloadPending = false
            adapter.clear()
            addSourceOptions()
        }
        adapter.addItems(users)
    }

    override fun onUserSelected(user: User) {
        // The same key is read back from the Facebook picker's result, so the caller gets one
        // extra whichever way the user was chosen.
        setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT_USERS", user as Parcelable))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed child screen leaves this screen open with nothing selected.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            101 -> {
                // Null data or a missing extra is ignored, and the screen stays open.
                data?.getParcelableExtra<User>("EXTRA_RESULT_USERS")?.let {
                    onUserSelected(it)
                }
            }
            102 -> {
                // The user is read from the invite screen's result through
                // InviteActivity.getResultUser; if it gives null, nothing is returned to the
                // caller.
                InviteActivity.getResultUser(data)?.let {
                    onUserSelected(it)
                }
            }
        }
    }
}
