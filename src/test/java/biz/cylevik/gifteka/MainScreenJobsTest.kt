package biz.cylevik.gifteka

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.network.firebase.CloudMessagingService
import biz.cylevik.gifteka.ui.feed.article.ArticleActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import com.gifteka.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AuthManager
import unnamed.ContactsFragment
import unnamed.EventsFragment
import unnamed.NewsFragment
import unnamed.ProfileFragment2
import unnamed.WishesFragment
import java.time.Duration

/** The main screen, news feed and push jobs, run through the app against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    private val backend = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication()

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

    /** A call to the backend as another user: returns the result as a string and the session cookie. */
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
