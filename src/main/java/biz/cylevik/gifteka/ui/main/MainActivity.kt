/*
 * Hosts the app's bottom-navigation shell: FragmentNavigator swaps tab fragments into the frame
 * container, and badges on the events, news and contacts items are driven from several sources.
 * BadgesPresenter polls badge state between onResume and onPause and reports back through
 * showBadges and showImage. When the activity is recreated from saved state, a BadgesResponse
 * cached in SettingsStore is shown straight away. Two Rx subscriptions toggle the events and news
 * badges from the invites cache and from NotificationCount bus events. A NotificationProcessor
 * listener shows incoming notification intents as a snackbar over the bottom bar. Everything
 * registered in onCreate is released in onDestroy.
 */
package biz.cylevik.gifteka.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.ViewGroup

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.services.BadgesResponse
import biz.cylevik.gifteka.helpers.NotificationProcessor
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.gifteka.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import it.sephiroth.android.library.bottomnavigation.BottomNavigation

import java.io.File

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import unnamed.BadgeEventInvitesCache
import unnamed.BadgesPresenter
import unnamed.FirebaseTokenRegistrar
import unnamed.FragmentNavigator
import unnamed.NotificationCount
import unnamed.MyProfileFragment
import unnamed.SettingsStore
import unnamed.SnackBarController

/**
 * onMenuItemSelect opens a tab only for user-driven calls. onMenuItemReselect does nothing.
 */
class MainActivity : BaseActivity(), BottomNavigation.OnMenuItemSelectionListener
    , BadgesPresenter.BadgesView {
    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    lateinit var bottomBar: BottomNavigation
    lateinit var router: FragmentNavigator
    private lateinit var frameContainer: ViewGroup
    private lateinit var cloudMessagingInteractor: FirebaseTokenRegistrar
    private lateinit var presenter: BadgesPresenter
    private var haveInvites = false
    private var eventsSubscription: Subscription? = null
    private var newsSubscription: Subscription? = null
    private lateinit var notificationListener: NotificationProcessor.Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        frameContainer = findViewById(R.id.frameContainer)
        bottomBar = findViewById(R.id.bottomBar) as BottomNavigation
        presenter = BadgesPresenter(this, this)
        // This fetch runs on the shared app interactor and is cancelled in onDestroy.
        MainApp.instance.loadCountInAppFeedsInteractor.fetchNewFeedsCount()

        router = FragmentNavigator(supportFragmentManager, R.id.frameContainer, bottomBar)
        cloudMessagingInteractor = FirebaseTokenRegistrar()
        // The news tab is opened on every onCreate, including recreation, through openTab rather
        // than the selection callback.
        openTab(R.id.nav_news)

        Log.d(TAG, "onCreate:: savedInstanceState = " + savedInstanceState)
        // Cached badges are restored only on recreation, giving the bar its badges before the next
        // poll answers.
        if (savedInstanceState != null) {
            val cachedBadges = SettingsStore.getObject("BADGES", BadgesResponse::class.java)
            if (cachedBadges != null) {
                showBadges(cachedBadges)
            }
        }

        eventsSubscription = BadgeEventInvitesCache.eventInvitesData.observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The events badge is shown exactly when the cached invites list is non-empty.
                    setBadgeVisible(R.id.nav_events, !it.isEmpty())
                }

        newsSubscription = MainApp.bus.observe(NotificationCount::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The news badge is shown only for a positive count; zero removes it.
                    setBadgeVisible(R.id.nav_news, it.value > 0)
                }
        notificationListener = object : NotificationProcessor.Listener {
            override fun onIntentsReady(intents: List<Intent>?, title: String?) {
                SnackBarController.showSnackBar(intents, title.orEmpty(), bottomBar)
            }
        }
        // Registered here and removed in onDestroy, so the snackbar is shown only while this
        // activity exists.
        NotificationProcessor.addListener(notificationListener)
    }

    override fun onDestroy() {
        NotificationProcessor.removeListener(notificationListener)
        eventsSubscription?.unsubscribe()
        newsSubscription?.unsubscribe()
        MainApp.instance.loadCountInAppFeedsInteractor.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The selection listener is attached on every onStart.
        bottomBar.setOnMenuItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
    }

    fun uploadAvatar(file: File?) {
        presenter.uploadPhoto(file)
    }

    // The uploaded image is applied only if the profile fragment is currently shown; otherwise it
    // is dropped.
    override fun showImage(image: Image) {
        val currentFragment = router.getCurrentFragment()
        if (currentFragment is MyProfileFragment) {
            currentFragment.setAvatar(image)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        checkPlayServices()
        // Polling starts here and its subscriptions are cleared in onPause, so badges are
        // refreshed only while the activity is in the foreground.
        presenter.startBadgePolling()
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        presenter.clearSubscriptions()
    }

    // Shows Google's resolution dialog, using 9000 as its request code, only for user-resolvable
    // errors; other failures are ignored.
    private fun checkPlayServices() {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show()
            }
        }
    }

    override fun onMenuItemSelect(itemId: Int, position: Int, fromUser: Boolean) {
        if (fromUser) {
            openTab(itemId)
            // Device registration is attempted on each user tab change, but only while
            // FirebaseTokenRegistrar reports that it is still needed.
            registerCloudMessaging()
        }
    }

    override fun onMenuItemReselect(itemId: Int, position: Int, fromUser: Boolean) {
    }

    fun setupToolbar(toolbar: Toolbar, title: String?, showBackIcon: Boolean) {
        // If supportActionBar is still null after setup, the title is not applied.
        this.toolbar = toolbar
        setupActionBar(showBackIcon)
        supportActionBar?.title = title
    }

    private fun openTab(itemId: Int) {
        router.selectTab(itemId)
    }

    private fun registerCloudMessaging() {
        if (FirebaseTokenRegistrar.needsRegistration()) {
            cloudMessagingInteractor.registerDevice()
        }
    }

    override fun showBadges(badgesResponse: BadgesResponse) {
        // The invites flag is kept in a field as well as shown on the events badge.
        haveInvites = badgesResponse.haveInvites
        setBadgeVisible(R.id.nav_events, haveInvites)
        if (haveInvites) {
            // Invites are loaded only when the badge response reports some, which can then update
            // the events badge through the invites cache subscription.
            presenter.loadInvites()
        }
        showContactsBadge(badgesResponse.haveFriendshipRequests)
    }

    private fun setBadgeVisible(menuItemId: Int, visible: Boolean) {
        if (visible) {
            // Showing and removing go through the bottom bar's badge provider, keyed by menu item
            // id.
            bottomBar.getBadgeProvider().show(menuItemId)
        } else {
            bottomBar.getBadgeProvider().remove(menuItemId)
        }
    }

    fun showContactsBadge(show: Boolean) = setBadgeVisible(R.id.nav_contacts, show)
}
