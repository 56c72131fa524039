package biz.cylevik.gifteka

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.data.feed.notifications.NotificationsService
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.network.firebase.CloudMessagingService
import biz.cylevik.gifteka.ui.feed.article.ArticleActivity
import biz.cylevik.gifteka.ui.feed.notifications.NotificationsReadIntentService
import biz.cylevik.gifteka.ui.main.MainActivity
import com.gifteka.R
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.AuthManager
import unnamed.ContactsFragment
import unnamed.EventsFragment
import unnamed.LoadMoreAdapter
import unnamed.NewsFragment
import unnamed.Notification
import unnamed.NotificationsFragment
import unnamed.ProfileFragment2
import unnamed.WishesFragment
import java.time.Duration

/** The main screen, news feed, notifications and push jobs, run through the app against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    private val backend = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun log() {
        ShadowLog.stream = System.out
    }

    @Test
    fun mainScreenOpensWithBottomNavigationAndEachTabOpensItsScreen() {
        signIn()
        val main = openMain()
        assertEquals(View.VISIBLE, main.bottomBar.visibility)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameContainer) is NewsFragment)
        val screens = mapOf(R.id.nav_news to NewsFragment::class.java, R.id.nav_events to EventsFragment::class.java,
                R.id.nav_contacts to ContactsFragment::class.java, R.id.nav_wishes to WishesFragment::class.java,
                R.id.nav_profile to ProfileFragment2::class.java)
        val items = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }
        assertEquals(screens.size, items.size)
        for (i in (1 until items.size) + 0) {
            items[i].performClick()
            idle()
            val screen = screens.getValue(main.bottomBar.getMenuItemId(i))
            assertEquals(screen, main.supportFragmentManager.findFragmentById(R.id.frameContainer)!!.javaClass)
        }
    }

    @Test
    fun newsFeedShowsAnArticleOfTheBackendAndOpensIt() {
        signIn()
        backend.addArticle("Gift ideas", "Ten ideas for a birthday", "Ten ideas")
        val main = openMain()
        val list = main.findViewById<RecyclerView>(R.id.rvEvents)
        waitFor("the article in the feed") { views(list).any { it is TextView && it.text == "Gift ideas" } }
        list.getChildAt(0).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component!!.className)
        val article = Robolectric.buildActivity(ArticleActivity::class.java, started).setup().get()
        val page = shadowOf(article.findViewById<android.webkit.WebView>(R.id.webview))
        waitFor("the article's text") { page.lastLoadData?.data?.contains("Ten ideas for a birthday") == true }
    }

    @Test
    fun notificationsListShowsTheBackendsNotificationAndMarksItRead() {
        val login = signIn()
        val friend = "t7.friend.${System.nanoTime()}@mail.test"
        val token = post("auth/enter", null, "login" to friend).first
        val cookie = post("auth/completeEnter", null, "code" to backend.lastCode(friend)!!, "token" to token).second
        post("friends/add", cookie, "userId" to backend.userId(login).toString())
        assertEquals(1, unreadCount())

        val main = openMain()
        main.findViewById<View>(R.id.bellView).performClick()
        idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.frameContainer) as NotificationsFragment
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rvItems)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as LoadMoreAdapter<Any>
        waitFor("the notification in the list") { list.childCount > 0 && adapter.items.any { it is Notification } }
        val notification = adapter.items.filterIsInstance<Notification>().single()
        assertEquals(NotificationType.NEW_CONTACT_REQUEST, notification.type)
        assertTrue(notification.isNew)

        list.getChildAt(adapter.items.indexOf(notification)).performClick()
        idle()
        val service = shadowOf(app).nextStartedService
        assertEquals(NotificationsReadIntentService::class.java.name, service.component!!.className)
        Robolectric.buildIntentService(NotificationsReadIntentService::class.java, service).create().handleIntent()
        waitFor("the notification read in the backend") { unreadCount() == 0 }
        waitFor("the row marked read") { adapter.items.filterIsInstance<Notification>().none { it.isNew } }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameContainer) is ContactsFragment)
    }

    @Test
    fun pushedMessageBuildsANotification() {
        val push = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Ann invited you to her birthday")
        Robolectric.buildService(CloudMessagingService::class.java, push).create().startCommand(0, 1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        assertEquals("Ann invited you to her birthday", shadowOf(shown[0]).contentText)
    }

    /** Signs up with a code through the app's AuthService, as the confirmation screen does; AuthManager keeps the session. */
    private fun signIn(): String {
        val login = "t7.${System.nanoTime()}@mail.test"
        val auth = RestApi.createService(AuthService::class.java)
        val token = auth.enter(login).toBlocking().value().result
        AuthManager.login(auth.completeEnter(backend.lastCode(login)!!, token).toBlocking().value().result.toModel())
        shadowOf(app).nextStartedActivity
        return login
    }

    /** Starts the launcher, which sends a signed-in user on to the main screen. */
    private fun openMain(): MainActivity {
        AppStart.launch()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun unreadCount(): Int =
            RestApi.createService(NotificationsService::class.java).getNotificationsCount().toBlocking().value().result

    /** A call to the backend as another user: returns the result as a string and the session cookie. */
    private fun post(path: String, cookie: String?, vararg fields: Pair<String, String>): Pair<String, String> {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(backend.url() + path).post(form)
        if (cookie != null) request.header("Cookie", cookie)
        OkHttpClient().newCall(request.build()).execute().use {
            val result = JsonParser().parse(it.body()!!.string()).asJsonObject["result"]
            return (if (result.isJsonPrimitive) result.asString else result.toString()) to
                    it.header("Set-Cookie", "")!!.substringBefore(';')
        }
    }

    private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            idle()
            Thread.sleep(50)
        }
    }
}
