/*
 * Drives the app's real activities, fragments and services end to end inside Robolectric. Each
 * test signs in through the Screens helpers and arranges data on the shared TestBackend, either
 * directly or through Person API calls. It then acts on views and polls with waitFor until the
 * screen or the backend shows the result. A screen that a click starts does not run by itself:
 * started returns the recorded intent, open builds the started screen, and services are built and
 * run by hand in the same way. The backend and the app's network session outlive each test, so the
 * fixed method order decides which test builds the shared singletons.
 */
package biz.cylevik.gifteka

import android.app.NotificationManager
import android.graphics.Bitmap
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.VideoView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import me.relex.photodraweeview.PhotoDraweeView
import biz.cylevik.gifteka.Screens.texts
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.video.VideoPlayerActivity
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import unnamed.EventGreetingsFragment
import unnamed.EventPagerAdapter
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
import biz.cylevik.gifteka.Screens.click
import biz.cylevik.gifteka.Screens.idle
import biz.cylevik.gifteka.Screens.open
import biz.cylevik.gifteka.Screens.openMain
import biz.cylevik.gifteka.Screens.pastDebounce
import biz.cylevik.gifteka.Screens.signIn
import biz.cylevik.gifteka.Screens.started
import biz.cylevik.gifteka.Screens.views
import biz.cylevik.gifteka.Screens.waitFor
import biz.cylevik.gifteka.data.feed.notifications.NotificationsService
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.network.firebase.CloudMessagingService
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.feed.article.ArticleActivity
import biz.cylevik.gifteka.ui.feed.notifications.NotificationsReadIntentService
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.views.BellView
import com.gifteka.R
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.ContactsFragment
import unnamed.EventsFragment
import unnamed.LoadMoreAdapter
import unnamed.NewsFragment
import unnamed.Notification
import unnamed.NotificationsFragment
import unnamed.MyProfileFragment
import unnamed.WishesFragment

/**
 * The main screen, news feed, notifications and push jobs, run through the app against the backend replacement.
 * In name order, so that a main screen opens before the log-out: EventInvitesData is a static singleton whose service
 * keeps the cookies of the first app (test) that made it; made by a test that logs out, it would send no session for
 * every later test in this JVM, and the 401 logs those tests out.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MainScreenJobsTest {
    /** Started before the first sign-in's call. */
    private val backend = TestBackend.backend

    /**
     * Runs before each test and routes Robolectric's captured log calls to standard output, so the
     * app's logs appear beside a failing test's output.
     */
    @Before
    fun log() {
        ShadowLog.stream = System.out
    }

    /**
     * The bottom bar must have exactly one tab per entry in the expected map, and each tab must
     * put its own fragment class into frameContainer.
     */
    @Test
    fun mainScreenOpensWithBottomNavigationAndEachTabOpensItsScreen() {
        signIn("t7")
        val main = openMain()
        assertEquals(View.VISIBLE, main.bottomBar.visibility)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameContainer) is NewsFragment)
        val screens = mapOf(R.id.nav_news to NewsFragment::class.java, R.id.nav_events to EventsFragment::class.java,
                R.id.nav_contacts to ContactsFragment::class.java, R.id.nav_wishes to WishesFragment::class.java,
                R.id.nav_profile to MyProfileFragment::class.java)
        val items = tabs(main)
        assertEquals(screens.size, items.size)
        // Visits tab 1 to the last tab and then tab 0. With five tabs the order is 1, 2, 3, 4, 0,
        // so the news tab, already shown at start, is checked last as a real switch back rather
        // than a click on the current tab.
        for (i in (1 until items.size) + 0) {
            items[i].performClick()
            idle()
            // Relies on the views from tabs() being in menu-position order; getValue throws if a
            // tab's menu id is missing from the map.
            val screen = screens.getValue(main.bottomBar.getMenuItemId(i))
            assertEquals(screen, main.supportFragmentManager.findFragmentById(R.id.frameContainer)!!.javaClass)
        }
    }

    /**
     * The article screen's WebView must receive the body that addArticle stored.
     */
    @Test
    fun newsFeedShowsAnArticleOfTheBackendAndOpensIt() {
        signIn("t7")
        val article = articleFromFeed("Gift ideas", "Ten ideas for a birthday")
        val page = shadowOf(article.findViewById<WebView>(R.id.webview))
        // Polls the shadow's last loadData call, which stays null until the screen has fetched and
        // rendered the article.
        waitFor("the article's text") { page.lastLoadData?.data?.contains("Ten ideas for a birthday") == true }
    }

    @Test
    fun articleShowsItsTitleAndDateInTheToolbar() {
        signIn("t7")
        val article = articleFromFeed("Party games", "Games for a party")
        // The toolbar must show the title and then the date in dd MMM form in the default locale.
        // The article was added moments before, so today's date is expected.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM"))
        waitFor("the article's title and date in the toolbar") { texts(article.toolbar!!) == listOf("Party games", today) }
    }

    /** Pages of five, older pages appended once each; an empty feed shows its empty state and reloads when the user returns. */
    @Test
    fun newsFeedPagesOlderItemsAndAnEmptyFeedReloadsOnReturn() {
        signIn("t7")
        // The controller is kept so that the same activity can later be paused and resumed, which
        // is how the test has the user leave and come back.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launchMain()).setup()
        val main = controller.get()
        waitFor("the empty feed") { main.findViewById<View>(R.id.vgEmptyState).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivInfo).visibility)

        val titles = (1..7).map { "Article $it" }
        // The seven articles are added only after the empty state was seen, so they can only reach
        // the list through the reload on resume.
        titles.forEach { backend.addArticle(it, "About $it", it) }
        controller.pause().resume()
        val adapter = main.findViewById<RecyclerView>(R.id.rvEvents).adapter as LoadMoreAdapter<*>
        // The adapter may hold items other than Feed, so only Feed items are counted; seven
        // articles at five per page need a second page appended.
        waitFor("seven articles in the feed") { adapter.items.filterIsInstance<Feed>().size >= 7 }
        // Waits longer so that a page requested twice would have time to arrive and show up as
        // duplicates in the assertion below.
        settle()
        // Newest first: the list must read Article 7 down to Article 1 exactly once each, so a
        // repeated or missing page fails the equality.
        assertEquals(titles.reversed(), adapter.items.filterIsInstance<Feed>().map { it.article!!.title })
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivInfo).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.vgEmptyState).visibility)
    }

    /**
     * The unread count is read through the app's own service and signed-in session, both before
     * and after one notification is opened from the list.
     */
    @Test
    fun notificationsListShowsTheBackendsNotificationsMarksOneReadAndOpensItsEvent() {
        val login = signIn("t7")
        friendInvites(login, "Ann's birthday")
        // friendInvites makes one friend request and one event invitation, so two unread
        // notifications are expected.
        assertEquals(2, unreadCount())

        val main = openMain()
        // The bell replaces the fragment in frameContainer with the notifications list.
        main.findViewById<View>(R.id.bellView).performClick()
        idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.frameContainer) as NotificationsFragment
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rvItems)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as LoadMoreAdapter<Any>
        // Waits for laid-out rows as well as adapter items, because the click below goes through
        // getChildAt.
        waitFor("the notifications in the list") { list.childCount >= 2 && adapter.items.count { it is Notification } >= 2 }
        settle()
        val shown = adapter.items.filterIsInstance<Notification>()
        // The invitation was created after the friend request and is listed first, so the list
        // runs newest first.
        assertEquals(listOf(NotificationType.YOU_HAVE_INVITED_TO_EVENT, NotificationType.NEW_CONTACT_REQUEST), shown.map { it.type })
        assertTrue(shown.all { it.isNew })

        // Row view index and adapter index agree only while the list is unscrolled and starts at
        // position 0.
        list.getChildAt(adapter.items.indexOf(shown[0])).performClick()
        val event = started(EventActivity::class.java).getParcelableExtra<Event>("biz.cylevik.gifteka.EXTRA_EVENT")
        assertEquals("Ann's birthday", event!!.title)
        // Robolectric records the service that the click started instead of running it, so the
        // test builds and runs that intent service itself.
        val read = shadowOf(app).nextStartedService
        assertEquals(NotificationsReadIntentService::class.java.name, read.component!!.className)
        Robolectric.buildIntentService(NotificationsReadIntentService::class.java, read).create().handleIntent()
        // Marking one notification read must take the backend's unread count from 2 to 1.
        waitFor("the notification read in the backend") { unreadCount() == 1 }
        // The first Notification is found by type, since other items may come before it in the
        // adapter.
        waitFor("the row marked read") { !(adapter.items[adapter.items.indexOfFirst { it is Notification }] as Notification).isNew }
    }

    /**
     * The two notifications from friendInvites must appear as the bell's counter, with badges on
     * three tabs and none on the wishes tab.
     */
    @Test
    fun badgesAndTheBellShowWhatTheBackendHolds() {
        val login = signIn("t7")
        friendInvites(login, "Picnic")
        val main = openMain()
        val bell = main.findViewById<BellView>(R.id.bellView)
        // Polls, because the count arrives asynchronously after the main screen opens.
        waitFor("the bell's count") { bell.findViewById<TextView>(R.id.tvCounter).text == "2" }
        assertEquals(View.VISIBLE, bell.findViewById<View>(R.id.vgCounter).visibility)
        waitFor("the badges") {
            listOf(R.id.nav_news, R.id.nav_events, R.id.nav_contacts).all { main.bottomBar.getBadgeProvider().hasBadge(it) }
        }
        assertFalse(main.bottomBar.getBadgeProvider().hasBadge(R.id.nav_wishes))
    }

    /**
     * After the profile tab is opened, the device token must reach the backend; logging out from
     * settings must remove it and lead to the sign-in screen.
     */
    @Test
    fun deviceIsRegisteredWhenSignedInAndUnregisteredOnLogOut() {
        val login = signIn("t7")
        val main = openMain()
        // The token must already exist under Robolectric, or the !! fails.
        val token = FirebaseInstanceId.getInstance().token!!
        val tabs = tabs(main)
        // Finds the profile tab by its menu id rather than by a fixed position.
        tabs[tabs.indices.first { main.bottomBar.getMenuItemId(it) == R.id.nav_profile }].performClick()
        waitFor("the device in the backend") { backend.devices(login) == listOf(token) }

        // Lets pending main-thread work finish before the toolbar's settings action is invoked.
        idle()
        // performIdentifierAction returns false when no menu item has that id, which fails the
        // assertion.
        assertTrue(main.toolbar!!.menu.performIdentifierAction(R.id.action_settings, 0))
        click(open(SettingsActivity::class.java), R.id.tvExit)
        waitFor("the device gone from the backend") { backend.devices(login).isEmpty() }
        // Called for its check that log-out led to EnterActivity; its result is not used.
        started(EnterActivity::class.java)
    }

    /** A push with no text shows nothing; one with a text shows it, and so does one built from a string key with no link. */
    @Test
    fun pushedMessageBuildsANotification() {
        // Intent(push) copies the still-empty intent, so the first service run gets no body and
        // must show nothing; the later putExtra changes only the original.
        val push = Intent("com.google.firebase.MESSAGING_EVENT")
        Robolectric.buildService(CloudMessagingService::class.java, Intent(push)).create().startCommand(0, 1).destroy()
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        push.putExtra("body", "Ann invited you to her birthday")
        Robolectric.buildService(CloudMessagingService::class.java, push).create().startCommand(0, 1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        assertEquals("Ann invited you to her birthday", shadowOf(shown[0]).contentText)
        // A push with only loc-key and loc-args gets its text from the app's string resource, with
        // the JSON array's argument filled in.
        val keyed = Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("loc-key", "event_invite_title_participant").putExtra("loc-args", "[\"Tea party\"]")
        Robolectric.buildService(CloudMessagingService::class.java, keyed).create().startCommand(0, 1)
        val latest = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Uses any rather than an index, since the earlier text notification is still listed.
        assertTrue(latest.any { shadowOf(it).contentText == "invites you to join the event Tea party" })
    }

    /** A friend's event in the feed: its photo opens full screen and shows the image; its video greeting opens the player. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun feedEventOpensItsPhotoFullScreenAndItsVideoGreetingInThePlayer() {
        // The event is built through the API as another user, with the signed-in user and a third
        // user invited; both then join, so the feed has a joining entry to click.
        val login = signIn("t7")
        val me = Person(login = login)
        val olga = Person()
        val anna = Person("Anna")
        // An 8 by 8 bitmap compressed to PNG gives real image bytes for the upload.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = olga.upload("content/uploadImage", png.toByteArray(), "image/png")
        // The video upload is 64 zero bytes; the test checks only the URL handed to the player,
        // never playback.
        val video = olga.upload("content/UploadVideo", ByteArray(64), "video/mp4")
        // The upload results supply the ids that the event and the greeting refer to, and the
        // original URLs that the screens are checked against.
        val eventId = olga.call("event/create", "Title" to "Olga's party", "EventDate" to "2030-06-01T12:00:00",
                "Type" to 2, "RecipientId" to olga.id, "IsVisibleToEveryone" to true, "ImageId" to photo["id"].asInt,
                "userId[0]" to me.id, "userId[1]" to anna.id).asJsonObject["id"].asInt
        // Attaches the uploaded video to the event as the greeting later found in the greetings
        // tab.
        olga.call("Greetings/AddGreeting", "EventId" to eventId, "ContentId" to video["id"].asInt, "ContentType" to 1)
        me.call("event/join", "EventId" to eventId)
        anna.call("event/join", "EventId" to eventId)

        val main = openMain()
        var row: View? = null
        waitFor("Anna's joining in the feed") {
            val list = main.findViewById<RecyclerView>(R.id.rvEvents)
            // Scans the visible rows for one whose texts mention the third user; the captured row
            // is read after the wait.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).any { t -> t.contains("Anna") } }
            row != null
        }
        ShadowChoreographer.setPaused(true) // the event screen's icon pulse asks for frames without end
        row!!.performClick()
        val screen = open(EventActivity::class.java)
        // The pager's adapter fills only after the event has loaded, so the tabs are awaited
        // before any click.
        waitFor("the event's tabs") { screen.findViewById<ViewPager>(R.id.vpEvents).adapter!!.count > 0 }
        screen.findViewById<View>(R.id.sdvPhoto).performClick()
        val full = open(FullScreenImageActivity::class.java)
        // Fresco's decode needs its native memory chunks, which Robolectric lacks: the screen is checked to ask for the event's image.
        val image = full.findViewById<PhotoDraweeView>(R.id.pdvImage).controller as PipelineDraweeController
        // Compares the screen's request with one built for the photo's original URL, without
        // decoding anything.
        assertTrue(image.isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(photo["original"].asString).build()))

        val adapter = screen.findViewById<ViewPager>(R.id.vpEvents).adapter as EventPagerAdapter
        // Looks up the greetings tab by fragment class rather than by position.
        val index = adapter.indexOfTab(EventGreetingsFragment::class.java)
        screen.findViewById<TabLayout>(R.id.tabEvents).getTabAt(index)!!.select()
        idle()
        // After the tab is selected and the looper has idled, its fragment's view must exist, or
        // the !! fails.
        val greetings = adapter.getTab(index).view!!
        var preview: View? = null
        // Searches the whole greetings view tree by id until the preview appears.
        waitFor("the video greeting") { preview = views(greetings).firstOrNull { it.id == R.id.sdvVideoPreview }; preview != null }
        preview!!.performClick()
        val player = open(VideoPlayerActivity::class.java)
        // The player's VideoView must be given the video's original URL as its path.
        assertEquals(video["original"].asString, shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoPath)
    }

    /** Adds an article to the backend and opens it from the news feed. */
    private fun articleFromFeed(title: String, description: String): ArticleActivity {
        backend.addArticle(title, description, title)
        val list = openMain().findViewById<RecyclerView>(R.id.rvEvents)
        // A TextView equal to the title shows that the article's row has been bound.
        waitFor("the article in the feed") { views(list).any { it is TextView && it.text == title } }
        // Clicks the first row, so the new article must sit at the top of the newest-first feed.
        list.getChildAt(0).performClick()
        return open(ArticleActivity::class.java)
    }

    /**
     * Picks bottom-bar item views by a class name ending in ItemView; callers pair each index with
     * getMenuItemId, so the order must follow the menu.
     */
    private fun tabs(main: MainActivity) = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }

    /** Starts the launcher and returns the intent it sent to the main screen. */
    private fun launchMain(): Intent {
        // AppStart.launch runs the launcher; started then returns the intent sent toward
        // MainActivity, which the caller builds itself.
        AppStart.launch()
        return started(MainActivity::class.java)
    }

    /** Lets late pages of a list arrive. */
    private fun settle() = repeat(6) {
        // Six rounds of a 50 ms sleep plus pastDebounce give background work about 300 ms to
        // deliver late pages.
        Thread.sleep(50)
        pastDebounce()
    }

    /** Another user asks the signed-in user to be friends and invites them to a new event: two notifications. */
    private fun friendInvites(login: String, eventTitle: String) {
        // A fresh Person acts as the other user; backend.userId turns the login into the id the
        // API calls need.
        val friend = Person()
        val me = backend.userId(login)
        friend.call("friends/add", "userId" to me)
        // Setting userId[0] invites the signed-in user, which makes the second notification.
        friend.call("event/create", "Title" to eventTitle, "EventDate" to "2030-05-01T12:00:00Z", "Type" to 0, "userId[0]" to me)
    }

    /**
     * Goes through the app's RestApi, so the count is read with the app's current session,
     * blocking until the single value arrives.
     */
    private fun unreadCount(): Int =
            RestApi.createService(NotificationsService::class.java).getNotificationsCount().toBlocking().value().result
}
