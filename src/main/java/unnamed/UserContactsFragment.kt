/*
 * Shows a paged, refreshable list of a user's contacts and opens a profile when a contact is
 * tapped. create stores the user id in the arguments, and onViewCreated reads it back to pick
 * MyFriendsPresenter for the signed-in user's own id or OtherUserFriendsPresenter for anyone else.
 * The presenter answers through showFriends or showErrorMessage, while LoadMoreAdapter asks for
 * further pages through onLoadMore and onRetry. Loading, error and content states are switched
 * through the LoadStateHost defaults, with vgRoot as the content view.
 */
package unnamed

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R

class UserContactsFragment : BaseFragment(), LoadMoreAdapter.LoadMoreListener, AnalyticsController.ScreenTitleProvider,
        LoadStateHost,
        FriendsBasePresenter.FriendsView,
        UserContactsAdapter.OnUserClickListener {

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    private lateinit var vgRoot: ViewGroup
    private lateinit var rvContacts: RecyclerView
    private lateinit var srlContacts: SwipeRefreshLayout
    private lateinit var presenter: FriendsBasePresenter

    /**
     * The fragment is passed as the LoadMoreListener, so the adapter calls back into onLoadMore
     * and onRetry. The adapter is a field, so it outlives the view, which is why onDestroyView
     * empties it.
     */
    private val adapter: LoadMoreAdapter<Any> = LoadMoreAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_contacts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the layout lacks one of these ids, since a null view cannot be cast
        // to a non-null type.
        vgRoot = getView()?.findViewById<View>(R.id.rootContainer) as ViewGroup
        rvContacts = getView()?.findViewById<View>(R.id.rvContacts) as RecyclerView
        srlContacts = getView()?.findViewById<View>(R.id.srlContacts) as SwipeRefreshLayout

        // vgRoot must be assigned before this call, because mainView returns vgRoot and reading an
        // unassigned lateinit throws.
        showDefaultState()

        bindLoadAndError(this, requireActivity())

        // arguments!! throws unless the fragment was built with create. If the key is absent,
        // getInt yields 0.
        val userId = arguments!!.getInt(EXTRA_IN_USER_ID)
        val currentUser = AuthManager.getCurrentUser()

        // The current user's own contacts are loaded without a user id
        presenter = if (currentUser != null && userId == currentUser.id) {
            MyFriendsPresenter(this)
        } else {
            OtherUserFriendsPresenter(this, userId)
        }

        // A refresh restarts at offset 0. The old rows stay visible until showFriends sees the
        // refresh flag and replaces them.
        srlContacts.setOnRefreshListener { reload() }
        // Steps run in this order: show the loading state, attach the adapter, then request the
        // first page, so the presenter's answer finds the list ready.
        switchToLoad(false)
        setupRecyclerView()
        presenter.loadFriends(0)
    }

    override fun onDestroyView() {
        // Dropping pending requests keeps late responses from touching the views destroyed here.
        presenter.clearSubscriptions()
        adapter.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    private fun reload() {
        presenter.loadFriends(0)
    }

    private fun setupRecyclerView() {
        adapter.delegatesManager
                .addDelegate(UserContactsAdapter(requireContext(), this))

        rvContacts.layoutManager = LinearLayoutManager(context)
        rvContacts.adapter = adapter
    }

    override fun showFriends(friends: List<User>) {
        // Example: during a pull-to-refresh, the old rows are cleared before the new first page is
        // added. Pages that arrive through onLoadMore skip this branch and are appended.
        if (srlContacts.isRefreshing) {
            srlContacts.isRefreshing = false
            adapter.clear()
        }

        switchToMain(false)

        adapter.addItems(friends)
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError(false)
    }

    override fun onUserClick(position: Int) {
        // If the item at position is not a User, the click is ignored.
        val item = adapter.getItem(position) as? User ?: return
        startActivity(OtherUserProfileActivity.createIntent(requireContext(), item))
    }

    override fun onLoadMore(offset: Int) {
        presenter.loadFriends(offset)
    }

    /**
     * A retry resets to an empty list and offset 0, so loading starts again from the first page.
     */
    override fun onRetry() {
        switchToLoad(false)
        adapter.clear()
        presenter.loadFriends(0)
    }

    override val screenName: String get() = getString(R.string.analytics_screen_user_profile_contacts)

    companion object Factory {

        // Key shared by create and onViewCreated. Android keeps the arguments Bundle when it
        // recreates the fragment, so the id survives.
        private const val EXTRA_IN_USER_ID = "EXTRA_IN_USER_ID"

        fun create(userId: Int): UserContactsFragment {
            val fragment = UserContactsFragment()

            val arguments = Bundle().apply {
                putInt(EXTRA_IN_USER_ID, userId)
            }

            fragment.arguments = arguments

            return fragment
        }
    }

    /// LoadStateHost
    override fun switchTo(state: String, animate: Boolean) {
        // Each of these overrides forwards explicitly to the LoadStateHost default, with no added
        // behaviour.
        super<LoadStateHost>.switchTo(state, animate)
    }

    override fun switchToLoad(animated: Boolean) {
        super<LoadStateHost>.switchToLoad(animated)
    }

    override fun switchToError(animated: Boolean) {
        super<LoadStateHost>.switchToError(animated)
    }

    override fun switchToMain(animated: Boolean) {
        super<LoadStateHost>.switchToMain(animated)
    }

    /**
     * The content view that LoadStateHost shows or hides when it switches state.
     */
    override val mainView: View get() = vgRoot

    override fun showDefaultState() {
        super<LoadStateHost>.showDefaultState()
    }
}
