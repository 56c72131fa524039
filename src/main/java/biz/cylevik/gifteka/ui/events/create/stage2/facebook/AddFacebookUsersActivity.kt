/*
 * Shows a paged list of Facebook friends so the user can either invite them to an event or, in a
 * change-friends mode, send or withdraw friendship requests. The activity serves as the
 * presenter's view: the presenter loads pages and calls back showFriends, showEmpty,
 * showErrorMessage or onUserUpdated. The adapter's load-more and selection callbacks send requests
 * back to the presenter. A Facebook login callback is registered in onCreate before the first
 * load, and login results arriving through onActivityResult reach that callback. When the user
 * presses back, the selected users are returned to the caller as the activity result.
 */
package biz.cylevik.gifteka.ui.events.create.stage2.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gifteka.R
import unnamed.EventViewModel
import unnamed.FacebookAuth
import unnamed.AddFacebookUsersPresenter
import unnamed.FacebookUsersAdapter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.UserSelectionAdapter
import unnamed.ViewStateSwitcher
import unnamed.showToastMessage
import java.util.Collections

class AddFacebookUsersActivity : BaseActivity(), LoadMoreAdapter.LoadMoreListener
        , LoadStateHost, UserSelectionAdapter.SelectionCallback
        , AddFacebookUsersPresenter.FacebookFriendsView {

    // Builds the launch intents for the two modes; the extra that is present decides which mode
    // the screen runs in.
    companion object IntentFactory {

        private val extraKey = "EXTRA_IN_ADD_FRIENDS"

        /**
         * Event mode: onCreate reads eventViewModel from this extra, and changeFriendsMode stays
         * false because extraKey is absent.
         */
        fun createIntentWithEvent(context: Context, eventViewModel: EventViewModel): Intent {
            return Intent(context, AddFacebookUsersActivity::class.java).apply {
                putExtra("EXTRA_IN_EVENT", eventViewModel)
            }
        }

        /**
         * Change-friends mode: no event is passed, so eventViewModel is never initialised;
         * getEventId is only reached when changeFriendsMode is false.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AddFacebookUsersActivity::class.java).apply {
                putExtra(extraKey, true)
            }
        }

    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    private lateinit var rvUsers: RecyclerView
    private lateinit var adapter: UserSelectionAdapter

    private lateinit var presenter: AddFacebookUsersPresenter
    private lateinit var eventViewModel: EventViewModel
    private lateinit var callbackManager: CallbackManager
    // Read once from the launch intent on first use; it defaults to false when the extra is
    // missing.
    private val changeFriendsMode: Boolean by lazy {
        intent.getBooleanExtra(extraKey, false)
    }


    // In change-friends mode a user counts as selected when the adapter has them locked; otherwise
    // when they are checked.
    private fun isUserSelected(it: User): Boolean {
        return (if (changeFriendsMode) {
            adapter.isLocked(it.id)
        } else {
            adapter.isChecked(it.id)
        })
    }

    // region Presenter impl


    override fun showErrorMessage(error: String?) {
        tvErrorMessage.text = error
        switchToError()
    }

    // Resets the cursor and clears the list before loading, so the first page is not appended
    // after stale rows.
    override fun onRetry() {
        switchToLoad(true)
        presenter.resetCursor()
        adapter.clear()
        presenter.loadFacebookFriends()
    }

    // The page number is ignored; the presenter's cursor decides which page comes next.
    override fun onLoadMore(page: Int) {
        presenter.loadFacebookFriends()
    }

    // Friendship changes need no event, while invites carry the event id and its draft flag.
    override fun onUserToggled(position: Int, user: User, checked: Boolean) {
        if (changeFriendsMode) {
            presenter.setFriendship(user, checked, position)
        } else {
            presenter.toggleInvite(getEventId(), user, checked, position, eventViewModel.isDraft())
        }
    }

    override fun showFriends(users: List<User>, isFirst: Boolean) {
        switchToMain(true)
        val last = adapter.items.lastOrNull()
        // Skips appending when the last shown user equals the last user of the incoming page, so a
        // repeated delivery of the same page is not added twice. For example, if the list ends
        // with user A and the page ends with A, nothing is added.
        if ((last as? User) != users.lastOrNull()) {
            adapter.addItems(users)
        }
        if (isFirst) {
            adapter.addItems(Collections.emptyList())

        }
        // Scans every row, not only the new page, and marks users with an outgoing request as
        // checked, refreshing each changed row.
        if (changeFriendsMode) {
            for (i in 0..(adapter.itemCount - 1)) {
                val user = adapter.items[i] as? User
                if (user != null) {
                    if (user.relation?.hasOutgoingRequest!!) {
                        adapter.checkedUsers.put(user.id, true)
                        adapter.notifyItemChanged(i)
                    }
                }
            }
        }

    }

    // Clears the row's progress indicator and replaces the item at position; when checked is
    // false, the user's selection is toggled once more.
    override fun onUserUpdated(user: User, checked: Boolean, position: Int) {
        adapter.clearProgress(user)
        adapter.updateItem(user, position)
        if (!checked) {
            adapter.toggleUser(user)
        }
    }

    // An empty result starts a Facebook login; a successful login reloads the list through the
    // callback registered in onCreate.
    override fun showEmpty() {
        FacebookAuth.login(this)
    }

    // endregion

    // region Activity impl
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_users)

        // Only event-mode intents carry the event.
        if (intent.hasExtra("EXTRA_IN_EVENT")) {
            eventViewModel = intent.getParcelableExtra("EXTRA_IN_EVENT")
        }

        presenter = AddFacebookUsersPresenter(this)
        rvUsers = findViewById(R.id.rvUsers)
        adapter = UserSelectionAdapter(this, this)
        showDefaultState()
        bindLoadAndError(this, this)
        switchToLoad(false)
        callbackManager = FacebookAuth.createCallbackManager()
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult?) {
                        // The token is null when no login result arrives, and loading then
                        // proceeds without one.
                        presenter.accessToken = loginResult?.accessToken?.token
                        switchToLoad(true)
                        adapter.clear()
                        presenter.loadFacebookFriends()
                    }

                    // Cancelling or failing the login closes the screen without setting a result.
                    override fun onCancel() {
                        finish()
                    }

                    override fun onError(exception: FacebookException?) {
                        finish()
                        this@AddFacebookUsersActivity.showToastMessage(
                                getString(R.string.enter_social_error))
                    }
                })
        setupAdapter()
        presenter.loadFacebookFriends()
        assignScreenName(getString(R.string.analytics_screen_facebook_friends))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards login results to callbackManager so that the callback registered in onCreate
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Subscriptions are cleared before super so that pending loads stop calling back into a
        // destroyed screen.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    // Always finishes with RESULT_OK, even when the list of selected users is empty.
    override fun onBackPressed() {
        val intent = Intent()
        val list = ArrayList<User>()
        for (i in 0..adapter.itemCount - 1) {
            val it = adapter.items[i]
            if (it is User && isUserSelected(it)) {
                list.add(it)
            }
        }
        intent.putParcelableArrayListExtra("EXTRA_OUT_USERS", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    // endregion

    // region LoadStateHost impl

    override val mainView: View get() {
        return rvUsers
    }

    private fun getEventId():Int{
        // A draft's id takes precedence; otherwise the event must be non-null.
        return (eventViewModel.draftEvent?.id?: eventViewModel.event!!.id)
    }
    // endregion

    private fun setupAdapter() {
        // The delegate is added before the adapter is attached, so rows can be bound from the
        // first layout pass.
        adapter.delegatesManager.addDelegate(FacebookUsersAdapter(this))
        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = adapter
    }
}
