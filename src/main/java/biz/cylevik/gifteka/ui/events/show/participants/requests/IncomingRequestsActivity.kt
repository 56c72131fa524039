/*
 * Lists users for one event, loaded page by page through EventIncomingRequestsPresenter, with
 * load, error and retry states handled through LoadStateHost. onCreate reads the event id and
 * subtitle, prepares the state views and asks for the first page. The presenter answers through
 * showIncomingRequests or showErrorMessage. Row callbacks pass the user id at the tapped position
 * to the presenter, and each result redraws that user's row. The progress bar is shown when a
 * request starts and hidden when its answer arrives.
 */
package biz.cylevik.gifteka.ui.events.show.participants.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import unnamed.IncomingRequestAdapter
import unnamed.EventIncomingRequestsPresenter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.ViewStateSwitcher

class IncomingRequestsActivity : BaseActivity(), LoadMoreAdapter.LoadMoreListener, LoadStateHost,
    IncomingRequestAdapter.RequestCallback, EventIncomingRequestsPresenter.IncomingRequestsView {

    private lateinit var vgRoot: ViewGroup
    private lateinit var rvItems: RecyclerView
    private lateinit var srlUsers: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar

    private lateinit var presenter: EventIncomingRequestsPresenter

    /**
     * Created at construction, before any views exist; setupRecyclerView later attaches it and
     * registers its row delegate.
     */
    private val adapter = LoadMoreAdapter<Any>(this)

    /**
     * Gives LoadStateHost the root container to show in the main state.
     */
    override val mainView: View get() = vgRoot

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_incoming_requests)

        vgRoot = findViewById(R.id.rootContainer)
        rvItems = findViewById(R.id.rvUsers)
        srlUsers = findViewById(R.id.srlUsers)
        progressBar = findViewById(R.id.progress_bar)

        // The old rows stay visible during a refresh. They are cleared only in
        // showIncomingRequests, once new data arrives.
        srlUsers.setOnRefreshListener {
            presenter.loadIncomingRequests()
            setProgressVisible(true)
        }

        // Falls back to 0 when the extra is missing.
        val eventId = intent.getIntExtra(EXTRA_IN_EVENT_ID, 0)

        presenter = EventIncomingRequestsPresenter(this, eventId)

        supportActionBar?.subtitle = intent.getStringExtra(EXTRA_IN_EVENT_SUBTITLE)

        showDefaultState()
        bindLoadAndError(this)
        switchToLoad(false)

        setupRecyclerView()

        presenter.loadIncomingRequests()
        setProgressVisible(true)

        assignScreenName(getString(R.string.analytics_screen_incoming_requests))
    }

    override fun onInviteResult(isSuccess: Boolean, userId: Int) {
        if (isSuccess) {
            // Finds the row by user id, skipping non-User items, and redraws only that row. The
            // list itself is not changed here.
            adapter.notifyItemChanged(adapter.items.indexOfFirst { (it as? User)?.id == userId })
        }
        setProgressVisible(false)
    }

    override fun onRemoveResult(isSuccess: Boolean, userId: Int) {
        if (isSuccess) {
            adapter.notifyItemChanged(adapter.items.indexOfFirst { (it as? User)?.id == userId })
        }
        setProgressVisible(false)
    }

    override fun onDecline(position: Int) {
        presenter.inviteUser((adapter.getItem(position) as User).id)
        setProgressVisible(true)
    }

    override fun onConfirm(position: Int) {
        presenter.removeUser((adapter.getItem(position) as User).id)
        setProgressVisible(true)
    }

    override fun onAccept(position: Int) {
        // The safe cast means a non-User row opens nothing.
        val user = adapter.getItem(position) as? User
        if (user != null) startActivity(OtherUserProfileActivity.createIntent(this, user))
    }

    override fun onDestroy() {
        // Subscriptions are cleared before super.onDestroy, so presenter results stop reaching
        // this activity once it is being torn down.
        presenter.clearSubscriptions()

        super.onDestroy()
    }

    private fun setupRecyclerView() {
        rvItems.layoutManager = LinearLayoutManager(this)
        adapter.delegatesManager.addDelegate(IncomingRequestAdapter(this, this))
        rvItems.adapter = adapter

    }

    override fun showIncomingRequests(items: List<User>) {
        // A swipe refresh replaces the list, while a load-more or first load appends to it. For
        // example, refreshing with 10 shown rows and 8 returned leaves 8 rows.
        if (srlUsers.isRefreshing) {
            srlUsers.isRefreshing = false
            adapter.clear()
        }
        setProgressVisible(false)
        switchToMain()
        adapter.addItems(items)
    }

    override fun onLoadMore(offset: Int) {
        presenter.loadIncomingRequests(offset)
    }

    /**
     * A null message is shown as empty text.
     */
    override fun showErrorMessage(message: String?) {
        setProgressVisible(false)
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Clears the rows and loads from the first page, using the presenter's default offset.
     */
    override fun onRetry() {
        switchToLoad()
        setProgressVisible(true)
        adapter.clear()
        presenter.loadIncomingRequests()
    }

    private fun setProgressVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        const val EXTRA_IN_EVENT_ID = "EXTRA_IN_EVENT_ID"
        const val EXTRA_IN_EVENT_SUBTITLE = "EXTRA_IN_EVENT_SUBTITLE"

        fun createIntent(context: Context, eventId: Int, subTitle: String): Intent {
            val intent = Intent(context, IncomingRequestsActivity::class.java)
            intent.putExtra(EXTRA_IN_EVENT_ID, eventId)
            intent.putExtra(EXTRA_IN_EVENT_SUBTITLE, subTitle)
            return intent
        }
    }

}
