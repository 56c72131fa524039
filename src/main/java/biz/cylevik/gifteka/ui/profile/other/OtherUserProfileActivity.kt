/*
 * Shows a user's profile screen: a header with photo, birthday, city and relation group, a tabbed
 * pager, and an options menu of friend, black list and ignore list actions. onCreate reads either
 * a full User or only an id from the intent. It binds a passed User at once, picks a presenter by
 * whether the id is the signed-in user's, and asks it to load the user. The presenter answers
 * through the UserActionsView callbacks. Those callbacks store or change the held user's relation
 * flags, rebind the header, post the user on MainApp.bus and call invalidateOptionsMenu, which
 * makes onPrepareOptionsMenu recompute which actions are visible.
 */
package biz.cylevik.gifteka.ui.profile.other

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import android.support.v7.app.AlertDialog
import unnamed.AnalyticsController
import unnamed.AuthManager
import unnamed.DelayConfig
import unnamed.MyUserPresenter
import unnamed.TabsPagerAdapter
import unnamed.UserActionsPresenter
import unnamed.UserHolder
import unnamed.UserProfilePresenter
import unnamed.alert

/**
 * Serves as the view for a UserActionsPresenter, so every relation change shown on screen arrives
 * through the overridden callbacks below.
 */
class OtherUserProfileActivity : BaseActivity(), UserActionsPresenter.UserActionsView {
    private lateinit var viewPager: ViewPager
    private lateinit var photoView: SimpleDraweeView
    private lateinit var groupContainer: ViewGroup
    private lateinit var birthdayView: TextView
    private lateinit var cityView: TextView
    private lateinit var groupLabelView: TextView
    private lateinit var groupValueView: TextView
    private lateinit var appBar: AppBarLayout
    private lateinit var tabLayout: TabLayout

    private lateinit var presenter: UserActionsPresenter
    /**
     * Labels in GroupType declaration order, so a dialog row index maps straight back to
     * GroupType.values()[index].
     */
    private lateinit var groupTypes: Array<String>

    /**
     * Stays null until the intent carries a profile or the presenter delivers one; callbacks that
     * use user!! rely on a load having finished first.
     */
    private var user: User? = null
    private lateinit var pagerAdapter: TabsPagerAdapter

    /**
     * Assigned in onCreateOptionsMenu, which Android runs before onPrepareOptionsMenu reads these
     * items.
     */
    private lateinit var actionFriendRequestAccept: MenuItem
    private lateinit var actionFriendRequestReject: MenuItem
    private lateinit var actionFriendAdd: MenuItem
    private lateinit var actionFriendRemove: MenuItem
    private lateinit var actionFriendRequestRemove: MenuItem
    private lateinit var actionBlackListAdd: MenuItem
    private lateinit var actionBlackListRemove: MenuItem
    private lateinit var actionIgnoreListAdd: MenuItem
    private lateinit var actionIgnoreListRemove: MenuItem

    private var userLoaded = false
    /**
     * Stays -1 when the intent has neither a profile nor an id extra, and that value is still
     * passed to the presenter and pager adapter.
     */
    private var userId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_user_profile)
        viewPager = findViewById(R.id.vpUser)
        photoView = findViewById(R.id.sdvPhoto)
        appBar = findViewById(R.id.appbar)
        tabLayout = findViewById(R.id.tabUser)
        birthdayView = findViewById(R.id.tvBirthday)
        cityView = findViewById(R.id.tvCity)
        groupLabelView = findViewById(R.id.tvGroupLabel)
        groupValueView = findViewById(R.id.tvGroup)
        groupContainer = findViewById(R.id.vgGroup)

        groupTypes = GroupType.values().map { getString(it.stringId) }.toTypedArray()

        // A Parcelable profile wins; the id extra is only the fallback when no profile was passed.
        val profileFromIntent = intent.getParcelableExtra<User>("biz.cylevik.gifteka.EXTRA_PROFILE")
        if (profileFromIntent == null) {
            userId = intent.getIntExtra("biz.cylevik.gifteka.EXTRA_PROFILE_ID", -1)
        } else {
            userId = profileFromIntent.id
            user = profileFromIntent
            // Binding here fills the header before the network load returns; group info waits for
            // showUser.
            bindUserInfo(profileFromIntent)
        }

        // isOwnProfile compares against userId, so this must come after userId is set above.
        presenter = if (isOwnProfile()) MyUserPresenter(this) else UserProfilePresenter(this)

        val tabTitles = resources.getStringArray(R.array.user_show)

        pagerAdapter = TabsPagerAdapter(supportFragmentManager, tabTitles, userId)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // Starts the load; the result comes back through showUser or showError.
        presenter.showUser(userId)
        AnalyticsController.trackPagerScreens(viewPager)

        assignScreenName(getString(R.string.analytics_screen_user_profile))

        val delay = DelayConfig.delay

        // Debounced listener: a click sets enabled to false, and postDelayed turns it back on
        // after DelayConfig.delay ms. The pause applies even when the user is not a friend and no
        // dialog opens.
        groupContainer.setOnClickListener(object : View.OnClickListener {
            private var enabled = true

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false

                    if (user?.relation?.isFriend == true) {
                        val action = getString(R.string.analytics_action_user_profile_change_group)
                        trackAction(action)
                        showGroupDialog()
                    }

                    v.postDelayed({ enabled = true }, delay)
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Closes the screen only when the delivered exception has code 15001; any other code
        // leaves it open.
        val exception = intent?.getSerializableExtra("biz.cylevik.gifteka.EXTRA_EXCEPTION") as ApiException
        if (exception.code == 15001) {
            finish()
        }
    }

    /**
     * Is false when nobody is signed in, because a null id never equals userId, not even -1.
     */
    private fun isOwnProfile() = AuthManager.getCurrentUser()?.id == userId

    override fun showUser(user: User) {
        this.user = user
        bindUserInfo(user)
        bindGroupInfo(user)
        userLoaded = true
        invalidateOptionsMenu()
    }

    /**
     * Every code other than 18 falls through to the base activity's handling.
     */
    override fun showError(code: Int, message: String?, showMessage: Boolean) {
        when (code) {
            // the current user is in this user's black list
            18 -> showYouInBlackListDialog()
            else -> super.showError(code, message, showMessage)
        }
    }

    private fun showYouInBlackListDialog() {
        // The dialog can't be cancelled, and its only button finishes the activity, so the profile
        // can't stay open behind it.
        alert(R.string.enter_you_in_black_list) {
            setTitle(R.string.error_dialog_title)
            positiveButton { finish() }
            cancelable = false
        }.show()
    }

    private fun bindUserInfo(user: User) {
        title = user.getFullName()
        birthdayView.text = user.getFormattedBirthDate()
        cityView.text = user.getFormattedCity()

        val photo = user.photo
        // With no photo, neither a click listener nor an image is set on photoView.
        if (photo != null) {
            val delay = DelayConfig.delay

            photoView.setOnClickListener(object : View.OnClickListener {
                private var enabled = true

                override fun onClick(v: View) {
                    if (enabled) {
                        enabled = false
                        // Same debounce pattern as the group container: one full-screen launch per
                        // DelayConfig.delay window.
                        startActivity(FullScreenImageActivity.createIntent(this@OtherUserProfileActivity, user.photo))

                        val action = getString(R.string.analytics_action_user_profile_touch_photo)
                        trackAction(action)

                        v.postDelayed({ enabled = true }, delay)
                    }
                }
            })
            photoView.setImageURI(user.photo.middle)
        }
    }

    /**
     * Rebinds only the group section; the name, birthday, city and photo are left as they are.
     */
    override fun showUpdatedUser(user: User) {
        bindGroupInfo(user)
    }

    /**
     * The order of checks decides the label: own profile first, then a missing relation hides the
     * section, then friend, incoming request and outgoing request. For example, a relation with
     * both isFriend and hasIncomingRequest true shows the friend group.
     */
    private fun bindGroupInfo(user: User) {
        val relation = user.relation
        if (isOwnProfile()) {
            groupContainer.visibility = View.VISIBLE
            groupLabelView.text = getString(R.string.user_info_group_me)
            groupValueView.visibility = View.GONE
        } else if (relation == null) {
            groupContainer.visibility = View.GONE
        } else if (relation.isFriend) {
            groupContainer.visibility = View.VISIBLE
            groupLabelView.text = getString(R.string.user_info_group)
            // A null group type gives the TextView null text, which shows as empty.
            groupValueView.text = relation.friendsGroupType?.toString()
            groupValueView.visibility = View.VISIBLE
        } else if (relation.hasIncomingRequest) {
            groupContainer.visibility = View.VISIBLE
            groupLabelView.text = getString(R.string.user_info_group_incoming)
            groupValueView.visibility = View.GONE
        } else if (relation.hasOutgoingRequest) {
            groupContainer.visibility = View.VISIBLE
            groupLabelView.text = getString(R.string.user_info_group_outgoing)
            groupValueView.visibility = View.GONE
        } else {
            groupContainer.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Clears the presenter's subscriptions before super.onDestroy so pending results don't
        // reach a destroyed activity.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.user_profile_menu, menu)

        actionFriendRequestAccept = menu.findItem(R.id.action_friend_request_accept)
        actionFriendRequestReject = menu.findItem(R.id.action_friend_request_reject)
        actionFriendAdd = menu.findItem(R.id.action_friend_add)
        actionFriendRemove = menu.findItem(R.id.action_friend_remove)
        actionFriendRequestRemove = menu.findItem(R.id.action_friend_request_remove)
        actionBlackListAdd = menu.findItem(R.id.action_black_list_add)
        actionBlackListRemove = menu.findItem(R.id.action_black_list_remove)
        actionIgnoreListAdd = menu.findItem(R.id.action_ignore_list_add)
        actionIgnoreListRemove = menu.findItem(R.id.action_ignore_list_remove)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val user = this.user
        val ownProfile = isOwnProfile()

        // The items stay visible for other users and also while user is still null. So the
        // signed-in user's own profile shows them until its data loads, and then hides them.
        menu.setGroupVisible(R.id.menuItems, !ownProfile || user == null)

        if (user == null) {
            return super.onPrepareOptionsMenu(menu)
        }

        // Without a relation, items keep the visibility they had from inflation or the last pass.
        val relation = user.relation ?: return super.onPrepareOptionsMenu(menu)
        val isFriend = relation.isFriend
        val hasOutgoingRequest = relation.hasOutgoingRequest
        val hasIncomingRequest = relation.hasIncomingRequest
        val inBlackList = relation.inBlackList
        val inIgnoreList = relation.inIgnoreList

        // Add is offered only when there is no friendship and no request either way. Being in
        // either the black list or the ignore list hides both add items, so at most one list is
        // entered at a time.
        actionFriendAdd.isVisible = !(isFriend || hasOutgoingRequest || hasIncomingRequest)
        actionFriendRemove.isVisible = isFriend
        actionFriendRequestAccept.isVisible = hasIncomingRequest
        actionFriendRequestReject.isVisible = hasIncomingRequest
        actionFriendRequestRemove.isVisible = hasOutgoingRequest
        actionBlackListAdd.isVisible = !(inBlackList || inIgnoreList)
        actionBlackListRemove.isVisible = inBlackList
        actionIgnoreListAdd.isVisible = !(inIgnoreList || inBlackList)
        actionIgnoreListRemove.isVisible = inIgnoreList

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Accepting an incoming request calls the same addFriend as a plain add. Each branch logs its
     * analytics action first, and the result always comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_friend_request_accept -> {
                val action = getString(R.string.analytics_action_user_profile_accept_friend_request)
                trackAction(action)
                presenter.addFriend(userId)
            }
            R.id.action_friend_request_reject -> {
                val action = getString(R.string.analytics_action_user_profile_reject_friend_request)
                trackAction(action)
                presenter.removeFriend(userId)
            }
            R.id.action_friend_request_remove -> {
                val action = getString(R.string.analytics_action_user_profile_remove_friend_request)
                trackAction(action)
                presenter.removeFriendFromList(userId)
            }
            R.id.action_friend_add -> {
                val action = getString(R.string.analytics_action_user_profile_add_to_contacts)
                trackAction(action)
                presenter.addFriend(userId)
            }
            R.id.action_friend_remove -> {
                val action = getString(R.string.analytics_action_user_profile_remove_from_contacts)
                trackAction(action)
                presenter.removeFriendWithState(userId)
            }
            R.id.action_black_list_add -> {
                val action = getString(R.string.analytics_action_user_profile_add_to_black_list)
                trackAction(action)
                presenter.setBlocked(true, userId)
            }
            R.id.action_black_list_remove -> {
                val action = getString(R.string.analytics_action_user_profile_remove_from_black_list)
                trackAction(action)
                presenter.setBlocked(false, userId)
            }
            R.id.action_ignore_list_add -> {
                val action = getString(R.string.analytics_action_user_profile_add_to_ignore_list)
                trackAction(action)
                presenter.setMuted(true, userId)
            }
            R.id.action_ignore_list_remove -> {
                val action = getString(R.string.analytics_action_user_profile_remove_from_ignore_list)
                trackAction(action)
                presenter.setMuted(false, userId)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when the user hasn't loaded yet. The chosen row's GroupType value is sent to
     * the presenter together with the current user.
     */
    private fun showGroupDialog() {
        val user = this.user
        if (user != null) {
            AlertDialog.Builder(this)
                    .setItems(groupTypes) { _, i ->
                        val type = GroupType.values()[i]
                        presenter.changeGroup(user, type.value)
                    }
                    .show()
        }
    }

    /**
     * Only a true result changes local state: it clears isFriend and hasOutgoingRequest, then
     * broadcasts and rebinds. A false result leaves everything untouched.
     */
    override fun showFriendState(isFriend: Boolean) {
        if (isFriend) {
            val relation = user!!.relation
            if (relation != null) {
                relation.isFriend = false
                relation.hasOutgoingRequest = false
            }
            postUserUpdate()
            bindGroupInfo(user!!)
        }
    }

    /**
     * Replaces the held user with the presenter's copy instead of editing flags, so the new
     * relation drives the header and the menu.
     */
    override fun showAddedUser(user: User) {
        this.user = user
        postUserUpdate()
        bindGroupInfo(user)
    }

    /**
     * A successful block clears any pending incoming request, which drops the accept and reject
     * items on the next menu pass.
     */
    override fun showBlockState(isBlocked: Boolean) {
        if (isBlocked) {
            val relation = user!!.relation
            if (relation != null) {
                relation.hasIncomingRequest = false
            }
            postUserUpdate()
            bindGroupInfo(user!!)
        }
    }

    override fun showMuteState(isMuted: Boolean) {
        val relation = user!!.relation
        if (relation != null && isMuted) {
            relation.inBlackList = !relation.inBlackList
        }
        invalidateOptionsMenu()
    }

    override fun showGroupState(isGroup: Boolean) {
        val relation = user!!.relation
        if (relation != null && isGroup) {
            relation.inIgnoreList = !relation.inIgnoreList
        }
        invalidateOptionsMenu()
    }

    /**
     * Posts the current user, wrapped in UserHolder, on the app bus, then invalidates the menu. It
     * needs user to be non-null.
     */
    private fun postUserUpdate() {
        MainApp.bus.post(UserHolder(user!!))
        invalidateOptionsMenu()
    }

    /**
     * Each factory sets exactly one extra: onCreate reads the profile or the id, and onNewIntent
     * reads the exception.
     */
    companion object IntentFactory {
        fun createIntent(context: Context, profile: User): Intent {
            val intent = Intent(context, OtherUserProfileActivity::class.java)
            intent.putExtra("biz.cylevik.gifteka.EXTRA_PROFILE", profile)
            return intent
        }

        /**
         * Use this factory when only the id is known; the header then stays empty until the
         * presenter's showUser arrives.
         */
        fun createIntent(context: Context, profileId: Int): Intent {
            val intent = Intent(context, OtherUserProfileActivity::class.java)
            intent.putExtra("biz.cylevik.gifteka.EXTRA_PROFILE_ID", profileId)
            return intent
        }

        fun createIntent(context: Context, e: ApiException): Intent {
            val intent = Intent(context, OtherUserProfileActivity::class.java)
            intent.putExtra("biz.cylevik.gifteka.EXTRA_EXCEPTION", e)
            return intent
        }
    }
}
