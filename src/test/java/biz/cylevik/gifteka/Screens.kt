/*
 * Drives the app the way a user would inside Robolectric, and talks to the backend replacement
 * over HTTP as other users. Screens signs in through the app's own AuthService. It then drains the
 * shadow application's queue of started activities, so open() and started() see only intents
 * started afterwards. Tests move the main looper with idle(), pastDebounce() and waitFor() while
 * network work finishes on other threads. Person keeps its own cookie, so its session stays apart
 * from the app's.
 */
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
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.ui.main.MainActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AuthManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import unnamed.EventInvitesData

/** What the job tests do as a user does: sign in, open the screens the app starts, tap, type and wait. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()
    val backend get() = TestBackend.backend

    /**
     * Reads TestBackend.backend once when Screens is first loaded, so its getter runs before any
     * helper here.
     */
    init { TestBackend.backend }

    /** Signs up with a code through the app's AuthService, as the confirmation screen does; AuthManager keeps the session. */
    fun signIn(name: String = "user"): String {
        val login = "$name.${System.nanoTime()}@mail.test"
        val auth = RestApi.createService(AuthService::class.java)
        val token = auth.enter(login).toBlocking().value().result
        // lastCode(login)!! throws if the backend holds no code for this login, so enter must come
        // first.
        AuthManager.login(auth.completeEnter(backend.lastCode(login)!!, token).toBlocking().value().result.toModel())
        // EventInvitesData is built once per JVM, with the session of the first test's app; a phone has one app, whose session it uses
        EventInvitesData.instance().let { it.javaClass.getDeclaredField("eventService").apply { isAccessible = true }.set(it, RestApi.createService(EventService::class.java)) }
        // Empties the queue of started activities so that a later started() cannot match an intent
        // from before sign-in.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return login
    }

    /** Starts the launcher, which sends a signed-in user on to the main screen. */
    fun openMain(): MainActivity {
        AppStart.launch()
        // open waits until the launcher's asynchronous start of MainActivity shows up in the
        // queue.
        return open(MainActivity::class.java)
    }

    /** The next intent that starts [cls], skipping other starts. */
    fun started(cls: Class<out Activity>): Intent {
        var found: Intent? = null
        waitFor("start of ${cls.simpleName}") {
            // Pops intents until one names cls; intents for other activities are dropped for good,
            // not put back.
            while (found == null) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.component?.className == cls.name) found = intent
            }
            found != null
        }
        // Cannot be null here, because waitFor throws on timeout before returning.
        return found!!
    }

    /** Builds the activity that the app last started as [cls], with the intent the app gave it. */
    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** Hands [host] the result of the Facebook login it started: a token of the Facebook user [fbId]. */
    fun facebookSignsIn(host: Activity, fbId: String) {
        // Takes the intent that the activity started for a result, which the Facebook login screen
        // would have received.
        val facebook = shadowOf(host).nextStartedActivityForResult.intent
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The token string "token-$fbId" has the same form that Person sends to
        // auth/LoginByFacebookAccount.
        val token = AccessToken("token-$fbId", FacebookSdk.getApplicationId(), fbId,
                listOf("public_profile", "email", "user_birthday", "user_friends"), null, null, null, null, null)
        // Builds the SDK's success result with its non-public static factory, as the real login
        // screen would hand it back.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(host).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String?) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Depth-first, parent before children: a layout holding two TextViews gives [layout, first,
     * second].
     */
    fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * EditText and Button are TextView subclasses, so their text is included too.
     */
    fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Runs the main-looper tasks that fall due within 20 ms of simulated time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Lets the screens' click debounce (DelayConfig.delay) pass. */
    fun pastDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time. Each round moves the looper on 20 ms and sleeps 50 ms,
        // so background threads get real time to answer.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            idle()
            Thread.sleep(50)
        }
    }
}

/**
 * Another user of the backend replacement, signed in over HTTP with a session of their own, as their phone
 * would be: by an e-mail code for [login], or by a Facebook token when [fbId] is given; named when [first] is.
 */
class Person(first: String? = null, last: String? = null, fbId: String? = null,
             val login: String = "${first?.lowercase() ?: "p"}.${System.nanoTime()}@mail.test") {
    /**
     * Holds the session cookie as name=value, taken from the last response that set one.
     */
    private var cookie: String? = null
    val name = listOfNotNull(first, last).joinToString(" ")
    val id: Int

    init {
        // Signing in by a Facebook token skips the e-mail code. With no fbId, the code that enter
        // produced is read straight from the backend.
        val user = if (fbId != null) call("auth/LoginByFacebookAccount", "UserId" to fbId, "Token" to "token-$fbId")
        else call("auth/completeEnter", "token" to call("auth/enter", "login" to login).asString, "code" to TestBackend.backend.lastCode(login))
        // Takes the id from the profile/Edit answer when a name was given, otherwise from the
        // sign-in answer.
        id = (if (first == null) user else call("profile/Edit", "FirstName" to first, "LastName" to last)).asJsonObject["id"].asInt
    }

    /** Calls [path] as this user with a form of [fields] (null ones left out): the result, once the backend answers without an error. */
    fun call(path: String, vararg fields: Pair<String, Any?>): JsonElement {
        // Null values are dropped and the others are turned to text with toString: ("a" to "x y",
        // "b" to null) gives "a=x+y".
        val form = fields.filter { it.second != null }
                .joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        val body = send(path, "application/x-www-form-urlencoded", form.toByteArray())
        // Any non-null error fails with the path and the error text.
        check(body["error"].isJsonNull) { "$path: ${body["error"]}" }
        return body["result"]
    }

    /** Uploads [data] of the media [type] to [path] as this user: the content the backend made of it. */
    fun upload(path: String, data: ByteArray, type: String): JsonObject = send(path, type, data)["result"].asJsonObject

    private fun send(path: String, type: String, data: ByteArray): JsonObject {
        val c = URL(TestBackend.backend.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        // The first request of a Person goes out with no cookie. Later ones carry the session from
        // earlier answers.
        cookie?.let { c.setRequestProperty("Cookie", it) }
        c.outputStream.use { it.write(data) }
        val body = JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
        // Keeps only the part before the first ';', dropping cookie attributes such as Path.
        c.getHeaderField("Set-Cookie")?.let { cookie = it.substringBefore(';') }
        return body
    }
}

