package biz.cylevik.gifteka

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.ui.main.MainActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AuthManager
import java.time.Duration

/** What the job tests do as a user does: sign in, open the screens the app starts, tap, type and wait. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()
    val backend get() = TestBackend.backend

    init { TestBackend.backend }

    /** Signs up with a code through the app's AuthService, as the confirmation screen does; AuthManager keeps the session. */
    fun signIn(name: String = "user"): String {
        val login = "$name.${System.nanoTime()}@mail.test"
        val auth = RestApi.createService(AuthService::class.java)
        val token = auth.enter(login).toBlocking().value().result
        AuthManager.login(auth.completeEnter(backend.lastCode(login)!!, token).toBlocking().value().result.toModel())
        while (shadowOf(app).nextStartedActivity != null) Unit
        return login
    }

    /** Starts the launcher, which sends a signed-in user on to the main screen. */
    fun openMain(): MainActivity {
        AppStart.launch()
        return open(MainActivity::class.java)
    }

    /** The next intent that starts [cls], skipping other starts. */
    fun started(cls: Class<out Activity>): Intent {
        var found: Intent? = null
        waitFor("start of ${cls.simpleName}") {
            while (found == null) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.component?.className == cls.name) found = intent
            }
            found != null
        }
        return found!!
    }

    /** Builds the activity that the app last started as [cls], with the intent the app gave it. */
    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** Hands [host] the result of the Facebook login it started: a token of the Facebook user [fbId]. */
    fun facebookSignsIn(host: Activity, fbId: String) {
        val facebook = shadowOf(host).nextStartedActivityForResult.intent
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("token-$fbId", FacebookSdk.getApplicationId(), fbId,
                listOf("public_profile", "email", "user_birthday", "user_friends"), null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(host).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String?) = activity.findViewById<EditText>(id).setText(text)

    fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Lets the screens' click debounce (DelayConfig.delay) pass. */
    fun pastDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            idle()
            Thread.sleep(50)
        }
    }
}
