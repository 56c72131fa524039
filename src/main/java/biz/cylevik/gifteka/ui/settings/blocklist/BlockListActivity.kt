/*
 * Lists the users the current user has blocked or ignored, with paging, pull-to-refresh and
 * per-row removal. The BlockType extra picks the presenter, the toolbar title and the analytics
 * screen name. onCreate wires the load and error state switching, then starts the first load.
 * After that, the presenter calls back through onUsersLoaded, onUserRemoved and showErrorMessage,
 * and the adapter calls onLoadMore, onDeleteClick and onUserClick.
 */
package biz.cylevik.gifteka.ui.settings.blocklist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import unnamed.BlacklistAdapter
import unnamed.BlacklistPresenter
import unnamed.IgnoredUsersPresenter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.UserListPresenter
import unnamed.ViewStateSwitcher

class BlockListActivity : BaseActivity(),
        LoadMoreAdapter.LoadMoreListener,
        LoadStateHost,
        BlacklistAdapter.BlacklistCallback, UserListPresenter.UserListView {


    companion object {
        private const val EXTRA_BLOCK_TYPE = "EXTRA_BLOCK_TYPE"

        /**
         * BlockType is an enum and therefore Serializable, so it travels as a Serializable extra
         * and is read back with getSerializableExtra.
         */
        fun createIntent(context: Context, type: BlockType): Intent {
            return Intent(context, BlockListActivity::class.java).apply {
                putExtra(EXTRA_BLOCK_TYPE, type)
            }
        }
    }

    enum class BlockType {
        BLACK_LIST,
        IGNORE_LIST
    }

    /**
     * These are looked up lazily, and their first access (the refresh listener and mainView)
     * happens after setContentView.
     */
    private val srlUsers: SwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.srlUsers) }
    private val rvUsers: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvUsers) }

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher


    private lateinit var userListType: BlockType
    /**
     * The adapter is created with this as its LoadMoreListener, and its row delegate is added
     * later in setupRecyclerView.
     */
    private val adapter = LoadMoreAdapter<Any>(this)
    private lateinit var presenter: UserListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_list)

        // The cast requires the extra written by createIntent; without it, the cast fails here.
        userListType = intent.getSerializableExtra(EXTRA_BLOCK_TYPE) as BlockType

        // create presenter depends on list type
        presenter = when(userListType) {
            BlockType.BLACK_LIST -> BlacklistPresenter(this)
            BlockType.IGNORE_LIST -> IgnoredUsersPresenter(this)
            else -> throw IllegalAccessException("Wrong block list type passed")
        }

        supportActionBar?.title = getListTitle()

        showDefaultState()
        bindLoadAndError(this)

        // A refresh reloads the first page without clearing, so the old rows stay visible until
        // onUsersLoaded replaces them.
        srlUsers.setOnRefreshListener {
            presenter.loadUsers()
        }

        switchToLoad(false)
        setupRecyclerView()
        presenter.loadUsers()

        when (userListType) {
            BlockType.BLACK_LIST -> assignScreenName(getString(R.string.analytics_screen_black_list))
            BlockType.IGNORE_LIST -> assignScreenName(getString(R.string.analytics_screen_ignore_list))
        }
    }

    override fun onDestroy() {
        // Presenter subscriptions are cleared before the activity's own teardown runs.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun setupRecyclerView() {
        adapter.delegatesManager.addDelegate(BlacklistAdapter(this, this))
        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = adapter
    }

    override fun onDeleteClick(position: Int) {
        // The row is not removed here; it disappears only once the presenter reports success
        // through onUserRemoved.
        presenter.removeUser(adapter.items[position] as User)
    }

    override fun onUserRemoved(user: User) {
        // The user is found by equality rather than by the clicked position, because rows may have
        // shifted meanwhile; an index of -1 (already gone) does nothing.
        val index = adapter.items.indexOf(user)
        if (index >= 0)
            adapter.removeItemAt(index)
    }

    override fun onUserClick(position: Int) {
        (adapter.getItem(position) as? User)?.let { user ->
            startActivity(OtherUserProfileActivity.createIntent(this, user))
        }
    }

    /**
     * Retry discards all loaded rows and restarts from the first page.
     */
    override fun onRetry() {
        switchToLoad()
        adapter.clear()
        presenter.loadUsers()
    }

    override fun onUsersLoaded(users: List<User>?) {
        // After a pull-to-refresh, the list is cleared so the new first page replaces it; on a
        // load-more, the results are appended instead.
        if (srlUsers.isRefreshing) {
            srlUsers.isRefreshing = false
            adapter.clear()
        }
        switchToMain()
        adapter.addItems(users)
    }

    /**
     * The page number comes from LoadMoreAdapter when the list nears its end.
     */
    override fun onLoadMore(page: Int) {
        presenter.loadUsers(page)
    }

    override val mainView: View get() {
        return srlUsers
    }

    override fun showErrorMessage(errorMessage: String?) {
        tvErrorMessage.text = errorMessage
        switchToError()
    }

    fun getListTitle(): String {
        // Like the presenter choice, the else branch is unreachable for the two BlockType values.
        return when (userListType) {
            BlockType.BLACK_LIST -> getString(R.string.black_list_title)
            BlockType.IGNORE_LIST -> getString(R.string.ignore_list_title)
            else -> ""
        }
    }

}
