/*
 * Runs the app-tour step where the user picks Facebook friends. On view creation it asks
 * FacebookFriendsPresenter to load friends, and the presenter answers through showFriends or
 * showEmptyState, which switch among the friends-list, empty and no-auth layouts. Friend rows are
 * built from a JSON asset chosen by the number of users returned, and each row's check changes
 * come back through onFriendClicked into the selected friends list. A Facebook login from the
 * no-auth layout stores the token and reloads, while the next button sends the selection to the
 * presenter, whose onAllFriendsAdded advances the tour. Login and share results both arrive
 * through one callbackManager, which onActivityResult must feed.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import biz.cylevik.gifteka.models.defaults.FBFriendModel
import biz.cylevik.gifteka.models.users.User

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.google.gson.Gson
import com.gifteka.R

class AppTourFacebookFriendsFragment : AppTourFragment(), ShakeDetector.Listener, LoadStateHost,
    FacebookFriendsPresenter.FriendsView, FbFriendItem.Callback {

    companion object {
        private val TAG = AppTourFacebookFriendsFragment::class.java.simpleName

        fun newInstance(): AppTourFacebookFriendsFragment {
            return AppTourFacebookFriendsFragment()
        }
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    /**
     * Reads rootLayout, so it must not be read before onViewCreated assigns it.
     */
    override val mainView: View
        get() = rootLayout
    override lateinit var tvErrorMessage: TextView

    private lateinit var rootLayout: ViewGroup
    private lateinit var friendsLayout: ViewGroup
    private lateinit var noAuthLayout: ViewGroup
    private lateinit var emptyLayout: ViewGroup
    private lateinit var subHeaderView: TextView
    private lateinit var friendsContainer: ViewGroup
    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    private lateinit var tellFriendsButton: Button
    private lateinit var skipNoFriendsButton: Button
    private lateinit var skipNoAuthButton: Button
    private lateinit var facebookButton: ImageButton
    private lateinit var presenter: FacebookFriendsPresenter
    private lateinit var callbackManager: CallbackManager
    private lateinit var shakeDetector: ShakeDetector

    /**
     * Users whose rows are currently checked, in click order; it is cleared on every showFriends
     * and handed to presenter.addFriends by the next button.
     */
    private val friends: MutableList<User> = mutableListOf()

    /**
     * Starts true so onShake does nothing until showFriends reports that the sub-header is shown.
     */
    private var hideSubHeader: Boolean = true
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, before onViewCreated, because that method starts loading through
        // the presenter and the login callback below needs the callbackManager.
        presenter = FacebookFriendsPresenter(this)
        shakeDetector = ShakeDetector(this)
        callbackManager = FacebookAuth.createCallbackManager()
        // Registered on the shared LoginManager once per fragment instance. On success the token
        // is given to the presenter before reloading, and old rows are removed here because
        // showFriends only clears them for a non-empty result.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                presenter.setFacebookToken(result?.accessToken?.token)
                switchToLoad(true)
                friendsContainer.removeAllViews()
                presenter.loadFriends()
            }

            override fun onCancel() {

            }

            override fun onError(e: FacebookException) {
                // activity is nullable, so no toast is shown if the fragment is detached.
                activity?.showToastMessage(getString(R.string.enter_social_error))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Shake listening runs between onResume and onPause. The hideSubHeader guard in
        // onShake keeps an early shake from touching the views.
        shakeDetector.start(sensorManager)
    }

    override fun onPause() {
        // Stopped before super.onPause, so sensor listening ends as the fragment pauses.
        shakeDetector.stop()
        super.onPause()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_apptour_facebook_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = view.findViewById(R.id.vgRoot)
        noAuthLayout = view.findViewById(R.id.vgFBnoAuth)
        friendsLayout = view.findViewById(R.id.vgHaveFriends)
        emptyLayout = view.findViewById(R.id.vgEmptyState)
        subHeaderView = view.findViewById(R.id.tvSubHeader)
        friendsContainer = view.findViewById(R.id.vgFBFriends)
        nextButton = view.findViewById(R.id.btnNext)
        skipButton = view.findViewById(R.id.btnSkip)
        skipNoFriendsButton = view.findViewById(R.id.btnSkipFacebookNoFriends)
        tellFriendsButton = view.findViewById(R.id.btnTellFriends)
        skipNoAuthButton = view.findViewById(R.id.btnSkipNoAuth)
        facebookButton = view.findViewById(R.id.btnFacebook)
        showDefaultState()

        bindLoadAndError(this, requireActivity())
        initButtons()
        // Views are looked up first, then load and error binding and buttons are set up, and only
        // then is loading started, so presenter callbacks find every view assigned.
        switchToLoad(false)
        presenter.loadFriends()
    }

    private fun initButtons() {
        // The three skip buttons share one lambda, each wrapped in its own FunctionClickListener.
        val actionSkip: (View) -> Unit = { actions.onSkipTour() }
        skipButton.setOnClickListener(FunctionClickListener(actionSkip))
        skipNoFriendsButton.setOnClickListener(FunctionClickListener(actionSkip))
        skipNoAuthButton.setOnClickListener(FunctionClickListener(actionSkip))

        // Sends only the checked friends; the presenter reports completion through
        // onAllFriendsAdded.
        nextButton.setOnClickAction {
            presenter.addFriends(friends)
        }
        facebookButton.setOnClickAction {
            FacebookAuth.login(this@AppTourFacebookFriendsFragment)
        }
        tellFriendsButton.setOnClickAction {
            val title = getString(R.string.share_post_title)
            val description = getString(R.string.share_post_description)
            // Passing callbackManager lets the share result return through onActivityResult. Only
            // a successful share moves the tour on, and an error shows the error message with a
            // null argument.
            ShareHelper.shareLink(this@AppTourFacebookFriendsFragment, title, description, callbackManager = callbackManager, facebookCallback = object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    actions.onNextStep()
                }

                override fun onCancel() {

                }

                override fun onError(error: FacebookException) {
                    showErrorMessage(null)
                }
            })
        }
    }

    /**
     * After each of these three helpers, exactly one of the three state layouts is visible.
     */
    private fun showFriendsList() {
        noAuthLayout.visibility = View.GONE
        friendsLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
    }

    private fun showEmptyState2() {
        noAuthLayout.visibility = View.GONE
        friendsLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
    }

    private fun showNoAuthState() {
        noAuthLayout.visibility = View.VISIBLE
        friendsLayout.visibility = View.GONE
        emptyLayout.visibility = View.GONE
    }

    /**
     * Reloads on shake only once a result with a visible sub-header has been shown; unlike onRetry
     * it does not call resetAfterCursor.
     */
    override fun onShake() {
        if (!hideSubHeader) {
            switchToLoad(false)
            presenter.loadFriends()
        }
    }

    /**
     * Unlike onShake, calls resetAfterCursor on the presenter before reloading.
     */
    override fun onRetry() {
        switchToLoad(false)
        presenter.resetAfterCursor()
        presenter.loadFriends()
    }

    /**
     * Called by the presenter with loaded users. The selection is reset and next is disabled
     * because old rows are replaced. An empty list shows the empty layout; otherwise the rows are
     * rebuilt from scratch.
     */
    override fun showFriends(users: List<User>, hideSubHeader: Boolean) {
        switchToMain(false)

        this.hideSubHeader = hideSubHeader
        if (this.hideSubHeader) {
            subHeaderView.visibility = View.GONE
        } else {
            subHeaderView.visibility = View.VISIBLE
        }

        friends.clear()
        nextButton.isEnabled = false
        if (users.isEmpty()) {
            showEmptyState2()
        } else {
            showFriendsList()
            friendsContainer.removeAllViews()
            buildFriendModel(users).let {
                addFriendViews(it)
            }
        }
    }

    /**
     * Picks the asset by user count, so 3 users read app_tour_fb_friend_3.json, then attaches
     * users[i] to the asset's i-th item in order. The asset must hold no more items than there are
     * users, or the index lookup throws.
     */
    private fun buildFriendModel(users: List<User>): FBFriendModel {
        val friendsJson = requireContext().readAsset(users.size.getFriendsAssetName())
        gson.fromJson(friendsJson, FBFriendModel::class.java).let {
            it.items.forEachIndexed { index, fbFriend ->
                fbFriend.user = users[index]
            }
            return it
        }
    }

    private fun Int.getFriendsAssetName() = "app_tour_fb_friend_$this.json"

    /**
     * Builds one FbFriendItem per model item, with this fragment as the callback for check
     * changes.
     */
    private fun addFriendViews(model: FBFriendModel) {
        model.items.forEach { fbFriend ->
            FbFriendItem(fbFriend, this)
                .createView(friendsContainer)
                .let(friendsContainer::addView)
        }
    }

    /**
     * Runs after an item's check state changes. Checked adds its user and unchecked removes the
     * first equal user; next is enabled only while at least one user is selected.
     */
    override fun onFriendClicked(fbFriendViewHelper: FbFriendItem) {
        if (fbFriendViewHelper.isChecked) {
            friends.add(fbFriendViewHelper.fbFriend.user)
        } else {
            friends.remove(fbFriendViewHelper.fbFriend.user)
        }
        nextButton.isEnabled = friends.isNotEmpty()
    }

    /**
     * The presenter's empty state is shown as the no-auth layout, not the empty-list layout that
     * showFriends uses.
     */
    override fun showEmptyState() {
        showNoAuthState()
    }

    override fun onAllFriendsAdded() {
        actions.onNextStep()
    }

    /**
     * Forwarding is needed for both the login and share callbacks registered with callbackManager
     * to fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
