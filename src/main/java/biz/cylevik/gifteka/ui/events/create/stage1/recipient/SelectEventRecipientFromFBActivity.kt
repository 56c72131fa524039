/*
 * Shows the user's Facebook friends so that one can be picked as the event recipient, and returns
 * that pick to the caller. onCreate builds the list and the loading and error views, registers a
 * Facebook login callback and asks the presenter for friends. The presenter hands pages back
 * through showFriends. onSkipTour starts a Facebook login; its result comes in through
 * onActivityResult and the callback manager, which sets the token as the query and reloads.
 * Tapping a user returns it as the activity result and closes the screen.
 */
package biz.cylevik.gifteka.ui.events.create.stage1.recipient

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
import unnamed.AvatarSizeRecipientAdapter
import unnamed.FacebookAuth
import unnamed.FacebookFriendsListPresenter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.SelectableUserAdapter
import unnamed.ViewStateSwitcher
import unnamed.showToastMessage

class SelectEventRecipientFromFBActivity : BaseActivity(), LoadMoreAdapter.LoadMoreListener, LoadStateHost, FacebookFriendsListPresenter.FriendsView, SelectableUserAdapter.UserSelectionCallback {


    /**
     * The recycler is the main view, so the load and error state switching shows or hides it.
     */
    override val mainView: View get() = usersList

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override var tvErrorMessage: TextView
        get() = messageView
        set(view) {
            this.messageView = view
        }

    /**
     * Clearing the after-token before loading makes the retry start again from the first page of
     * friends.
     */
    override fun onRetry() {
        switchToLoad(true)
        presenter.clearAfterToken()
        presenter.loadFriends()
    }

    lateinit var messageView: TextView
    lateinit var usersList: RecyclerView
        private set
    private lateinit var callbackManager: CallbackManager
    /**
     * This is lazy so the intent is read only when first used. It is null when newIntent was given
     * a null user, and then nothing is preselected.
     */
    private val selectedUser: User? by lazy { intent.getParcelableExtra<User>(EXTRA_USER) }
    /**
     * The adapter is created on first use with the preselected user. It also reports taps back to
     * this activity through onUserSelected.
     */
    private val adapter: SelectableUserAdapter by lazy { SelectableUserAdapter(this, selectedUser, this) }
    /**
     * The presenter is created with the activity and reports results back through the FriendsView
     * callbacks such as showFriends.
     */
    private val presenter = FacebookFriendsListPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_recipient_from_fb)
        usersList = findViewById(R.id.rvUsers)
        showDefaultState()
        bindLoadAndError(this, this)
        switchToLoad(false)
        // The callback manager has to exist before any activity result arrives, because
        // onActivityResult forwards every result to it without a check.
        callbackManager = FacebookAuth.createCallbackManager()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // The token becomes null if the result or its access token is missing, and that
                // null is passed to the presenter as the query.
                presenter.setQuery(result?.accessToken?.token)
                switchToLoad(true)
                adapter.showLoading()
                presenter.loadFriends()
            }

            override fun onCancel() {
                finish()
            }

            override fun onError(error: FacebookException?) {
                finish()
                showToastMessage(getString(R.string.enter_social_error))
            }
        })
        // The adapter is attached before the first load, so friends that come back can be shown.
        setupRecycler()
        presenter.loadFriends()
    }

    private fun setupRecycler() {
        usersList.layoutManager = LinearLayoutManager(this)
        usersList.adapter = adapter
        adapter.delegatesManager.addDelegate(AvatarSizeRecipientAdapter(this))
    }

    override fun showFriends(users: List<User>, clearList: Boolean) {
        switchToMain(true)
        // Only push the users when this page is not the one already shown
        if (adapter.items.firstOrNull() as? User != users.firstOrNull()) {
            adapter.addItems(users)
        }
        if (clearList) {
            adapter.addItems(listOf())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets LoginManager deliver the login outcome to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSkipTour() {
        FacebookAuth.login(this)
    }

    override fun onUserSelected(selectedUser: User) {
        // The caller reads the chosen user from the result intent under EXTRA_RESULT_USERS.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(EXTRA_RESULT_USERS, selectedUser) })
        finish()
    }

    override fun onLoadMore(page: Int) {
        // The page number is ignored. The paging position lives in the presenter, and onRetry
        // resets it with clearAfterToken.
        presenter.loadFriends()
    }


    companion object {

        private const val EXTRA_USER = "EXTRA_USER"
        private const val EXTRA_RESULT_USERS = "EXTRA_RESULT_USERS"

        fun newIntent(context: Context, user: User?): Intent {
            val intent = Intent(context, SelectEventRecipientFromFBActivity::class.java)
            intent.putExtra(EXTRA_USER, user)
            return intent
        }

    }

}
