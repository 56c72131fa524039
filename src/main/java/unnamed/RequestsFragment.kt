package unnamed

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R

class RequestsFragment : RootFragment(), LoadMoreAdapter.LoadMoreListener,
        LoadStateHost, RequestsPresenter.RequestsView, ContactRequestAdapter.ActionListener {
    val loadingContainerTag: String
        get() = ""

    /**
     * Without arguments this is false, so the screen shows outgoing requests in read-only mode.
     */
    private val isIncoming by lazy {
        arguments?.getBoolean(ARG_IS_INCOMING) ?: false
    }

    private lateinit var rvRequests: RecyclerView
    private lateinit var srlRequests: SwipeRefreshLayout
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    private lateinit var requestDelegate: ContactRequestAdapter

    private lateinit var presenter: RequestsPresenter

    private val adapter = LoadMoreAdapter<Any>(this)

    override val mainView: View
        get() = rvRequests

    override fun getTitle(): String = if (isIncoming) {
        getString(R.string.contacts_my_requests_incoming)
    } else {
        getString(R.string.contacts_my_requests_outgoing)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter and row mode are fixed once per fragment instance. Incoming requests can
        // be accepted; outgoing ones are read-only.
        val mode = if (isIncoming) {
            presenter = IncomingRequestsPresenter(this)
            ContactRequestAdapter.modeAccept
        } else {
            presenter = OutgoingRequestsPresenter(this)
            ContactRequestAdapter.modeReadOnly
        }
        requestDelegate = ContactRequestAdapter(adapter, requireContext(), this, false, mode)
        // This is registered in onCreate rather than onViewCreated, so recreating the view does
        // not add the delegate a second time.
        adapter.delegatesManager.addDelegate(requestDelegate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dataBaseActivity?.toolbar?.title = if (isIncoming) {
            getString(R.string.contacts_my_requests_incoming)
        } else {
            getString(R.string.contacts_my_requests_outgoing)
        }
        rvRequests = this.view?.findViewById(R.id.rvRequests) as RecyclerView
        srlRequests = this.view?.findViewById(R.id.srlRequests) as SwipeRefreshLayout
        showDefaultState()
        bindLoadAndError(requireActivity())
        // A pull-to-refresh reloads page 0. showRequests drops the old rows only while the refresh
        // indicator is showing.
        srlRequests.setOnRefreshListener { presenter.loadRequests() }
        switchToLoad(false)

        setupRecycler()

        presenter.loadRequests()
        setScreenName(getString(R.string.analytics_screen_contacts_see_all_requests))
    }

    /**
     * This cancels pending network calls so their callbacks do not reach a destroyed fragment.
     */
    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun setupRecycler() {
        rvRequests.layoutManager = LinearLayoutManager(context)
        rvRequests.adapter = adapter
    }

    override fun onRetry() {
        switchToLoad()
        presenter.loadRequests()
    }

    override fun onLoadMore(pageNumber: Int) {
        presenter.loadRequests(pageNumber)
    }

    override fun showRequests(requests: List<User>) {
        // Only a refresh replaces the list. Load-more pages arrive with the indicator off and are
        // appended to what is already shown.
        if (srlRequests.isRefreshing) {
            srlRequests.isRefreshing = false
            adapter.clear()
        }
        switchToMain()
        adapter.addItems(requests)
    }

    override fun onAcceptClick(position: Int, viewId: Int) {
        // The list holds Any, so the row at this position must be a User for this cast to work.
        // The click opens the profile; it does not accept the request.
        val user = adapter.getItem(position) as User
        startActivity(OtherUserProfileActivity.createIntent(requireContext(), user))
    }

    override fun onSendRequest(user: User) {
        trackAction(getString(R.string.analytics_action_contacts_request_approved))
        presenter.addFriend(user)
    }

    override fun onDeleteClick(user: User) {
        trackAction(getString(R.string.analytics_action_contacts_request_declined))
        presenter.removeFriend(user)
    }

    override fun showAddResult(user: User, isSuccessful: Boolean) {
        // The row leaves its in-progress state whether or not the call succeeded.
        requestDelegate.cancelRequest(user)
        if (!isSuccessful) {
            requestDelegate.toggleChecked(user)
        } else {
            MainApp.bus.post(UserHolder(user))
            // Rows are matched by id, not by instance, because on success the presenter passes a
            // User freshly mapped from the response.
            val index = adapter.items.indexOfFirst { item -> item is User && item.id == user.id }
            adapter.removeItemAt(index)
        }
    }

    override fun showRemoveResult(user: User, isSuccessful: Boolean) {
        if (isSuccessful) {
            // The local copy is updated before it is broadcast, so listeners see no pending
            // incoming request. On failure nothing changes here, and the presenter shows the
            // error.
            user.relation?.hasIncomingRequest = false
            MainApp.bus.post(UserHolder(user))
            val index = adapter.items.indexOfFirst { item -> item is User && item.id == user.id }
            adapter.removeItemAt(index)
        }
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    companion object {
        private const val ARG_IS_INCOMING = "ARG_IS_INCOMING"

        fun newInstance(isIncoming: Boolean): RequestsFragment {
            val frag = RequestsFragment()
            val args = Bundle()
            args.putBoolean(ARG_IS_INCOMING, isIncoming)
            frag.arguments = args
            return frag
        }
    }
}
