package biz.cylevik.gifteka

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.support.design.widget.TextInputLayout
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.ui.apptour.AppTourActivity
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.auth.password.InputPasswordActivity
import biz.cylevik.gifteka.ui.auth.signup.ConfirmationActivity
import biz.cylevik.gifteka.ui.auth.signup.terms.TermsActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.settings.password.ChangePasswordActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.gifteka.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AuthManager

/** Sign-in and onboarding, run from the launcher against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val backend = TestBackend.backend

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** The next intent that starts [cls], skipping other starts. */
    private fun started(cls: Class<out Activity>): Intent {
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

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Lets the screens' click debounce (DelayConfig.delay) pass. */
    private fun pastDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun toastShown(text: String) = ShadowToast.getTextOfLatestToast()?.toString() == text

    private fun launchAndEnter(login: String): EnterActivity {
        val enter = AppStart.launch() as EnterActivity
        type(enter, R.id.etLogin, login)
        click(enter, R.id.btnEnter)
        return enter
    }

    /** E-mail and code; for a new account the terms box is ticked through the terms screen's Agree. */
    private fun signInByCode(login: String, known: Boolean = false): ConfirmationActivity {
        launchAndEnter(login)
        val confirm = open(ConfirmationActivity::class.java)
        waitFor("the code sent to $login") { backend.lastCode(login) != null && confirm.confirmationGuid != null }
        assertEquals(if (known) View.GONE else View.VISIBLE, confirm.findViewById<View>(R.id.vgCheckBox).visibility)
        if (known) {
            type(confirm, R.id.etCode, backend.lastCode(login))
            click(confirm, R.id.btnEnter)
            return confirm
        }
        click(confirm, R.id.cbAgeConfirmed)
        val terms = confirm.findViewById<TextView>(R.id.cbTerms)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        val termsIntent = started(TermsActivity::class.java)
        val termsScreen = Robolectric.buildActivity(TermsActivity::class.java, termsIntent).setup().get()
        click(termsScreen, R.id.tvAgree)
        assertTrue(termsScreen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(termsScreen).resultCode)
        shadowOf(confirm).receiveResult(termsIntent, Activity.RESULT_OK, null)
        assertTrue(confirm.findViewById<android.widget.CheckBox>(R.id.cbTerms).isChecked)
        type(confirm, R.id.etCode, backend.lastCode(login))
        assertTrue(confirm.findViewById<View>(R.id.btnEnter).isEnabled)
        click(confirm, R.id.btnEnter)
        return confirm
    }

    @Test
    fun emptyLoginIsRefusedOnTheScreen() {
        val enter = AppStart.launch()
        click(enter, R.id.btnEnter)
        assertEquals(enter.getString(R.string.confirmation_login_is_empty_error),
                enter.findViewById<TextInputLayout>(R.id.tilLogin).error?.toString())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun newAccountSignsInByEmailCodeAndGoesOnToTheTour() {
        val login = "new${System.nanoTime()}@mail.test"
        signInByCode(login)
        open(AppTourActivity::class.java)
        assertTrue(AuthManager.isLoggedIn)
        assertNotNull(backend.userId(login))
        assertEquals(login, AuthManager.getCurrentUser()?.email)
    }

    @Test
    fun knownAccountSignsInByCodeToMain_andStartingTheAppAgainLandsOnMain() {
        val login = "again${System.nanoTime()}@mail.test"
        signInByCode(login)
        started(AppTourActivity::class.java)
        AuthManager.logout()
        signInByCode(login, known = true)
        open(MainActivity::class.java).finish()
        val enter = AppStart.launch()
        assertTrue(enter.isFinishing)
        open(MainActivity::class.java)
    }

    @Test
    fun passwordSetInTheAppSignsIn_aWrongOneIsRefusedWithTheServersError() {
        val login = "pw${System.nanoTime()}@mail.test"
        signInByCode(login)
        started(AppTourActivity::class.java)
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, ChangePasswordActivity.createIntent(app)).setup().get()
        type(change, R.id.etPassword, "secret-1")
        click(change, R.id.btnNext)
        waitFor("password set") { change.isFinishing }
        AuthManager.logout()

        launchAndEnter(login)
        val password = open(InputPasswordActivity::class.java)
        click(password, R.id.btnEnter)
        assertEquals(password.getString(R.string.confirmation_password_is_empty_error),
                password.findViewById<TextInputLayout>(R.id.tilPassword).error?.toString())
        pastDebounce()
        type(password, R.id.etPassword, "wrong")
        click(password, R.id.btnEnter)
        // The server answers code 2 (INVALID_INPUT); ApiException shows the app's text for that code.
        waitFor("the server's message") { toastShown(password.getString(R.string.enter_error)) }
        pastDebounce()
        type(password, R.id.etPassword, "secret-1")
        click(password, R.id.btnEnter)
        started(MainActivity::class.java)
        assertTrue(password.isFinishing)
        assertTrue(AuthManager.isLoggedIn)
    }

    @Test
    fun facebookTokenGoesToLoginByFacebookAccount_termsAgreeStartsTheTour() {
        val enter = AppStart.launch()
        click(enter, R.id.btnFacebook)
        val facebook = shadowOf(enter).nextStartedActivityForResult.intent
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val fbId = "fb${System.nanoTime()}"
        val token = AccessToken("token-$fbId", FacebookSdk.getApplicationId(), fbId,
                listOf("public_profile", "email", "user_birthday", "user_friends"), null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(enter).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        val terms = open(TermsActivity::class.java)
        assertTrue(terms.findViewById<TextView>(R.id.tvText).text.isNotEmpty())
        click(terms, R.id.tvAgree)
        open(AppTourActivity::class.java)
        assertTrue(AuthManager.isLoggedIn)
        assertEquals(fbId, AuthManager.getCurrentUser()?.fbUserId)
    }
}
