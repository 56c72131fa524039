/*
 * Drives the app's sign-in and onboarding screens under Robolectric, starting each scenario from
 * AppStart.launch and checking both what the screens show and the state held by
 * TestBackend.backend and AuthManager. The private helpers chain together: launchAndEnter types a
 * login and submits it, confirmByCode waits for the backend's code, accepts the terms when the
 * account is new and submits the code, and signInByCode runs both. Each test then picks up the
 * next activity with open or started. Logins embed System.nanoTime, so each test creates a fresh
 * account on the shared backend. Tour tests move page by page with page and tap, which wait for a
 * fragment to show and refuse controls the user could not press.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
import biz.cylevik.gifteka.Screens.click
import biz.cylevik.gifteka.Screens.facebookSignsIn
import biz.cylevik.gifteka.Screens.idle
import biz.cylevik.gifteka.Screens.open
import biz.cylevik.gifteka.Screens.pastDebounce
import biz.cylevik.gifteka.Screens.started
import biz.cylevik.gifteka.Screens.type
import biz.cylevik.gifteka.Screens.waitFor
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.ui.apptour.AppTourActivity
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.auth.countries.CountriesCodesActivity
import biz.cylevik.gifteka.ui.auth.password.InputPasswordActivity
import biz.cylevik.gifteka.ui.auth.signup.ConfirmationActivity
import biz.cylevik.gifteka.ui.auth.signup.terms.TermsActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.settings.password.ChangePasswordActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.gifteka.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import unnamed.AppTourEndFragment
import unnamed.AppTourFacebookFriendsFragment
import unnamed.AppTourGiftsFragment
import unnamed.AppTourInstructionsFragment
import unnamed.AppTourStartFragment
import unnamed.AuthManager
import unnamed.LikesFragment
import unnamed.PasswordFragment
import unnamed.ProfileFragment

/** Sign-in and onboarding, run from the launcher against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    private val backend = TestBackend.backend // started before the app first calls it

    /**
     * Compares only the latest toast's text, and gives false when no toast exists yet, so it works
     * as a polling condition for waitFor.
     */
    private fun toastShown(text: String) = ShadowToast.getTextOfLatestToast()?.toString() == text

    private fun launchAndEnter(login: String): EnterActivity {
        // The cast fails with ClassCastException if the launcher lands on any other screen, for
        // example when a user is already signed in.
        val enter = AppStart.launch() as EnterActivity
        type(enter, R.id.etLogin, login)
        click(enter, R.id.btnEnter)
        return enter
    }

    /**
     * known picks the returning-account path in confirmByCode, where no age or terms boxes are
     * shown and the code is submitted at once.
     */
    private fun signInByCode(login: String, known: Boolean = false): ConfirmationActivity {
        launchAndEnter(login)
        return confirmByCode(login, known)
    }

    /** The code sent to [login]; for a new account the terms box is ticked through the terms screen's Agree. */
    private fun confirmByCode(login: String, known: Boolean = false): ConfirmationActivity {
        val confirm = open(ConfirmationActivity::class.java)
        // Both halves must hold before the code is typed: the backend has stored a code for this
        // login, and the screen holds the guid of its confirmation request.
        waitFor("the code sent to $login") { backend.lastCode(login) != null && confirm.confirmationGuid != null }
        assertFalse("the enter step's loading dialog is closed", ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        // The box group is hidden for a known account and shown for a new one; this pins that
        // choice before the code branches on it.
        assertEquals(if (known) View.GONE else View.VISIBLE, confirm.findViewById<View>(R.id.vgCheckBox).visibility)
        if (known) {
            type(confirm, R.id.etCode, backend.lastCode(login))
            click(confirm, R.id.btnEnter)
            return confirm
        }
        // The age box is ticked directly, but the terms box only through its link. single() fails
        // the test unless the terms text carries exactly one clickable span.
        click(confirm, R.id.cbAgeConfirmed)
        val terms = confirm.findViewById<TextView>(R.id.cbTerms)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        // started returns the intent the confirmation screen fired, so the real terms screen is
        // built from it. Its OK result is then handed back by hand with receiveResult, and that
        // result is what ticks cbTerms.
        val termsIntent = started(TermsActivity::class.java)
        val termsScreen = Robolectric.buildActivity(TermsActivity::class.java, termsIntent).setup().get()
        click(termsScreen, R.id.tvAgree)
        assertTrue(termsScreen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(termsScreen).resultCode)
        shadowOf(confirm).receiveResult(termsIntent, Activity.RESULT_OK, null)
        assertTrue(confirm.findViewById<CheckBox>(R.id.cbTerms).isChecked)
        type(confirm, R.id.etCode, backend.lastCode(login))
        // Enter is checked as enabled only after the code and both boxes are filled in, so the
        // screen's gating is covered before the click.
        assertTrue(confirm.findViewById<View>(R.id.btnEnter).isEnabled)
        click(confirm, R.id.btnEnter)
        return confirm
    }

    /** The tour's page once it shows [T]. */
    private inline fun <reified T : Fragment> AppTourActivity.page(): View {
        // The view is kept outside the lambda because the waitFor condition returns only a
        // Boolean. The last look-up is what the caller gets.
        var view: View? = null
        waitFor("the tour's ${T::class.java.simpleName}") {
            view = (supportFragmentManager.findFragmentById(R.id.vgRoot) as? T)?.view
            view?.isShown == true
        }
        return view!!
    }

    /** Taps a control the user sees enabled. */
    private fun View.tap(id: Int = View.NO_ID) {
        // With the default NO_ID the receiver itself is tapped. Unlike a bare performClick, check
        // throws IllegalStateException naming the view when it is hidden or disabled, and idle
        // then runs the work the click queued.
        val view = if (id == View.NO_ID) this else findViewById<View>(id)
        check(view.isShown && view.isEnabled) { "$view is not shown and enabled" }
        view.performClick()
        idle()
    }

    /**
     * A snapshot of the current children in index order; later changes to the group do not show up
     * in the returned list.
     */
    private fun ViewGroup.items() = (0 until childCount).map { getChildAt(it) }

    /**
     * Reads an item's visible title, which the tests compare with what the backend later returns.
     */
    private fun View.title() = findViewById<TextView>(R.id.tvTitle).text.toString()

    @Test
    fun emptyLoginIsRefusedOnTheScreen() {
        val enter = AppStart.launch()
        click(enter, R.id.btnEnter)
        assertEquals(enter.getString(R.string.confirmation_login_is_empty_error),
                enter.findViewById<TextInputLayout>(R.id.tilLogin).error?.toString())
        // nextStartedActivity is null here, so the refused login never left the enter screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun newAccountSignsInByEmailCodeAndGoesOnToTheTour() {
        // The nanoTime suffix makes the account unknown to the backend, so the new-account path
        // with the terms is taken.
        val login = "new${System.nanoTime()}@mail.test"
        signInByCode(login)
        open(AppTourActivity::class.java)
        assertTrue(AuthManager.isLoggedIn)
        assertNotNull(backend.userId(login))
        assertEquals(login, AuthManager.getCurrentUser()?.email)
    }

    @Test
    fun newAccountSignsInByPhoneWithTheCountryCodeChosenFromTheList() {
        val enter = AppStart.launch() as EnterActivity
        click(enter, R.id.vgPhoneSelect)
        val codeView = enter.findViewById<View>(R.id.tvCountryCode)
        assertEquals(View.VISIBLE, codeView.visibility)
        // tap fails if the code view is not shown and enabled, so this also proves the phone mode
        // made it usable.
        codeView.tap()
        val pick = started(CountriesCodesActivity::class.java)
        val countries = Robolectric.buildActivity(CountriesCodesActivity::class.java, pick).setup().get()
        val list = countries.findViewById<ViewGroup>(R.id.rvCountries)
        // Rows arrive after the screen is set up; first then throws NoSuchElementException if no
        // row titled Germany is present.
        waitFor("the countries list") { list.childCount > 0 }
        list.items().first { it.title() == "Germany" }.tap()
        assertTrue(countries.isFinishing)
        // The picker's own result code and intent are handed back to the enter screen, which fills
        // the login field with the chosen dial code.
        shadowOf(enter).receiveResult(pick, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        val loginField = enter.findViewById<EditText>(R.id.etLogin)
        assertEquals("+49", loginField.text.toString())
        // Example: nanoTime 5_023_456_789 gives 5_023_456_789 % 900_000_000 = 523_456_789, and
        // adding 100_000_000 gives 623_456_789. For a non-negative nanoTime the result always has
        // nine digits.
        val number = (100_000_000 + System.nanoTime() % 900_000_000).toString()
        loginField.append(number)
        click(enter, R.id.btnEnter)
        // The phone login is the dial code plus the number, and under that key the backend stores
        // the code. The header is expected to ask for the SMS code rather than an email one.
        val confirm = confirmByCode("+49$number")
        assertEquals(confirm.getString(R.string.confirmation_enter_code_from_sms), confirm.findViewById<TextView>(R.id.tvHeader).text.toString())
        open(AppTourActivity::class.java)
        assertNotNull(backend.userId("+49$number"))
        assertEquals("+49$number", AuthManager.getCurrentUser()?.phone)
    }

    @Test
    fun malformedLoginRefused_wrongCodeShowsTheServersMessage_resendAfterTheTimer_codeTapShowsTheKeyboard() {
        val enter = launchAndEnter("not a login")
        // The text is malformed but not empty, so the screen's own check passes. The refusal shown
        // in the toast comes from the server, and no activity is started.
        waitFor("the server's refusal") { toastShown(enter.getString(R.string.enter_error)) }
        assertNull(shadowOf(app).nextStartedActivity)

        pastDebounce()
        val login = "resend${System.nanoTime()}@mail.test"
        type(enter, R.id.etLogin, login)
        click(enter, R.id.btnEnter)
        // The resend timer counts on Rx's computation scheduler: here a test clock, while the screen starts it.
        val clock = TestScheduler()
        // The hook is installed before the screen opens and is removed in finally, so later code
        // gets the normal computation scheduler even if opening fails.
        RxJavaHooks.setOnComputationScheduler { clock }
        val confirm = try {
            open(ConfirmationActivity::class.java).also { c -> waitFor("the code") { c.confirmationGuid != null } }
        } finally {
            RxJavaHooks.setOnComputationScheduler(null)
        }
        // Kept so the resend can be detected by the guid changing.
        val firstGuid = confirm.confirmationGuid
        val resend = confirm.findViewById<TextView>(R.id.tvSendAgainTimer)
        // One second at a time, as a clock ticks: the screen takes its ticks one by one.
        val second = { clock.advanceTimeBy(1, TimeUnit.SECONDS); idle() }
        // After 60 one-second ticks the label still reads one second and the link stays disabled;
        // the single tick at second() further down turns it into the send-again text.
        repeat(60) { second() }
        assertFalse(resend.isEnabled)
        assertEquals(confirm.getString(R.string.confirmation_send_again_after_seconds, 1L), resend.text.toString())

        // Tapping the code label has to move focus to etCode and raise the soft keyboard.
        confirm.findViewById<View>(R.id.tvTextCode).tap()
        assertTrue(confirm.findViewById<View>(R.id.etCode).hasFocus())
        assertTrue(shadowOf(confirm.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)

        type(confirm, R.id.etCode, "0000")
        // Both boxes are ticked directly here, without the terms screen, because only the code is
        // under test.
        click(confirm, R.id.cbAgeConfirmed)
        click(confirm, R.id.cbTerms)
        confirm.findViewById<View>(R.id.btnEnter).tap()
        waitFor("the server's message") { toastShown(confirm.getString(R.string.enter_wrong_confirm_code)) }
        // The rejected code leaves the user signed out.
        assertFalse(AuthManager.isLoggedIn)

        second()
        assertEquals(confirm.getString(R.string.confirmation_send_again), resend.text.toString())
        resend.tap()
        // A new guid shows the resend issued a fresh confirmation request, and the link is
        // disabled again while its timer restarts.
        waitFor("a new code") { confirm.confirmationGuid != firstGuid }
        assertFalse(resend.isEnabled)
        pastDebounce()
        // The backend's latest code for the login, which is the resent one.
        type(confirm, R.id.etCode, backend.lastCode(login))
        confirm.findViewById<View>(R.id.btnEnter).tap()
        started(AppTourActivity::class.java)
        assertTrue(AuthManager.isLoggedIn)
    }

    @Test
    fun appTourSavesWhatEachStepTakes_resetsTheFirstLogin_andEndsOnMain() {
        val friend = "Friend${System.nanoTime()}"
        Person(friend, fbId = "fb-$friend")
        signInByCode("tour${System.nanoTime()}@mail.test")
        LoginManager.getInstance().logOut() // a fresh install has no Facebook session
        val tour = open(AppTourActivity::class.java)

        var page = tour.page<AppTourStartFragment>()
        assertEquals(View.GONE, page.findViewById<View>(R.id.btnClose).visibility)
        page.tap(R.id.btnNext)

        page = tour.page<AppTourGiftsFragment>()
        // The first default gift is kept so its title can be matched against the saved wishes at
        // the end.
        val gift = page.findViewById<ViewGroup>(R.id.vgDefaultGifts).items().first()
        gift.tap()
        page.tap(R.id.btnNext)

        page = tour.page<LikesFragment>()
        val likes = page.findViewById<ViewGroup>(R.id.vgDefaultLikes)
        // The likes list fills after the page shows, so the first item is taken only once at least
        // one exists.
        waitFor("the likes") { likes.childCount > 0 }
        val like = likes.items().first()
        like.tap()
        page.tap(R.id.btnNext)

        page = tour.page<AppTourFacebookFriendsFragment>()
        waitFor("the Facebook sign-in offer") { page.findViewById<View>(R.id.vgFBnoAuth).isShown }
        page.tap(R.id.btnFacebook)
        // A new Facebook id each run, so the tour's Facebook page moves from its sign-in offer to
        // the friends list.
        facebookSignsIn(tour, "fb-me${System.nanoTime()}")
        val friends = page.findViewById<ViewGroup>(R.id.vgFBFriends)
        waitFor("the Facebook friends") { friends.isShown && friends.childCount > 0 }
        // The friends fit one page, whose answer carries no cursor: the tour offers no more to load.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvSubHeader).visibility)
        val ticked = friends.items().first()
        ticked.tap()
        page.tap(R.id.btnNext)

        page = tour.page<ProfileFragment>()
        // type searches the whole activity, so the field is found even though it belongs to the
        // current page.
        type(tour, R.id.etUsername, "Tour Taker")
        page.tap(R.id.btnNext)

        page = tour.page<PasswordFragment>()
        type(tour, R.id.etPassword, "tour-secret")
        page.tap(R.id.btnNext)

        page = tour.page<AppTourEndFragment>()
        page.tap(R.id.btnClose)
        started(MainActivity::class.java)
        assertTrue(tour.isFinishing)

        // Blocking calls read back, as the signed-in user, what the tour saved: the first login
        // flag is cleared, "Tour Taker" is split at the space into first and last name, and a
        // password exists.
        val me = RestApi.createService(AuthService::class.java).getMyself().toBlocking().value().result
        assertFalse(me.firstLogin)
        assertEquals("Tour" to "Taker", me.firstName to me.lastName)
        assertTrue(me.hasPassword)
        val wishes = RestApi.createService(WishesService::class.java)
        // Exactly one wish is expected, the gift tapped earlier, and likewise exactly one
        // preference on the next line.
        assertEquals(listOf(gift.title()), wishes.getWishesGifts(null, 20, 0, 0).toBlocking().value().result.map { it.title })
        assertEquals(listOf(like.title()), wishes.getPreferences(0, null, null, 0, 20).toBlocking().value().result.map { it.title })
        val asked = RestApi.createService(FriendsService::class.java).requestFromList(0, 20, 0).toBlocking().value().result
        // Each entry is dereferenced with !!, and a missing first name compares as an empty string
        // against the ticked friend's title.
        assertEquals(listOf(ticked.title()), asked.map { it!!.firstName.orEmpty() })
    }

    @Test
    fun tourLeftWhileItsGiftsAreSentDoesNotGoOn() {
        signInByCode("left${System.nanoTime()}@mail.test")
        val controller = Robolectric.buildActivity(AppTourActivity::class.java, started(AppTourActivity::class.java)).setup()
        val tour = controller.get()
        tour.page<AppTourStartFragment>().tap(R.id.btnNext)
        val page = tour.page<AppTourGiftsFragment>()
        page.findViewById<ViewGroup>(R.id.vgDefaultGifts).items().first().tap()
        // A bare performClick, not tap, so idle does not run and the gifts request is still
        // pending when the activity is destroyed.
        page.findViewById<View>(R.id.btnNext).performClick()
        controller.pause().stop().destroy()
        // RxAndroid hands a callback's crash to the thread's handler, as a device's app would die of it
        var crash: Throwable? = null
        // The handler is set only around the wait and cleared afterwards. Forty rounds of idle
        // plus a 50 ms sleep give about two seconds of real time for the answer to arrive.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        repeat(40) { idle(); Thread.sleep(50) } // time for the gift's answer
        Thread.currentThread().uncaughtExceptionHandler = null
        assertNull(crash)
    }

    @Test
    fun tourStepsSkippedShowTheirInstructions() {
        signInByCode("skip${System.nanoTime()}@mail.test")
        val tour = open(AppTourActivity::class.java)
        tour.page<AppTourStartFragment>().tap(R.id.btnNext)
        // Skipping a step shows an instructions page whose title names that step, and OK moves on
        // to the next step.
        tour.page<AppTourGiftsFragment>().tap(R.id.btnSkip)
        var page = tour.page<AppTourInstructionsFragment>()
        assertEquals(tour.getString(R.string.apptour_gifts_instructions), page.title())
        page.tap(R.id.btnOk)
        tour.page<LikesFragment>().tap(R.id.btnSkip)
        page = tour.page<AppTourInstructionsFragment>()
        assertEquals(tour.getString(R.string.apptour_likes_instructions), page.title())
        page.tap(R.id.btnOk)
        tour.page<AppTourFacebookFriendsFragment>()
        val wishes = RestApi.createService(WishesService::class.java)
        // Nothing was picked, so the backend holds no wishes and no preferences for the user.
        assertEquals(0, wishes.getWishesGifts(null, 20, 0, 0).toBlocking().value().result.size)
        assertEquals(0, wishes.getPreferences(0, null, null, 0, 20).toBlocking().value().result.size)
    }

    @Test
    fun knownAccountSignsInByCodeToMain_andStartingTheAppAgainLandsOnMain() {
        val login = "again${System.nanoTime()}@mail.test"
        signInByCode(login)
        started(AppTourActivity::class.java)
        // Signing out keeps the account on the backend, so the second sign-in takes the known path
        // without the terms.
        AuthManager.logout()
        signInByCode(login, known = true)
        open(MainActivity::class.java).finish()
        val enter = AppStart.launch()
        // With a user signed in, launching again finishes the enter screen at once and opens Main.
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
        // The change screen finishes once the password is saved.
        waitFor("password set") { change.isFinishing }
        AuthManager.logout()

        launchAndEnter(login)
        val password = open(InputPasswordActivity::class.java)
        // An empty password is refused on the screen, before any request is sent.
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
        // The right password goes straight to Main, with no tour.
        started(MainActivity::class.java)
        assertTrue(password.isFinishing)
        assertTrue(AuthManager.isLoggedIn)
    }

    @Test
    fun facebookTokenGoesToLoginByFacebookAccount_termsAgreeStartsTheTour() {
        val enter = AppStart.launch()
        click(enter, R.id.btnFacebook)
        val fbId = "fb${System.nanoTime()}"
        facebookSignsIn(enter, fbId)
        val terms = open(TermsActivity::class.java)
        // The terms text must have loaded before Agree is pressed.
        assertTrue(terms.findViewById<TextView>(R.id.tvText).text.isNotEmpty())
        click(terms, R.id.tvAgree)
        open(AppTourActivity::class.java)
        assertTrue(AuthManager.isLoggedIn)
        // The signed-in user carries the Facebook id the fake sign-in used.
        assertEquals(fbId, AuthManager.getCurrentUser()?.fbUserId)
    }

    @Test
    fun signInLinkFromTheEmailOpensTheTerms_agreeingSendsThatLinkToItsServer() {
        // The link the server mails beside the code, on the real server's host, which is not reachable here.
        val link = Uri.parse("https://service.example/auth/completeEnter?code=1234&token=t${System.nanoTime()}")
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest must route a browsable VIEW intent for this link to the confirmation
        // screen.
        assertEquals(ConfirmationActivity::class.java.name, app.packageManager.resolveActivity(view, 0)?.activityInfo?.name)
        Robolectric.buildActivity(ConfirmationActivity::class.java, view).setup()
        val terms = open(TermsActivity::class.java)
        click(terms, R.id.tvAgree)
        // The request fails because its host cannot be reached, and the screen reports it with the
        // generic form error toast.
        waitFor("the network error") { toastShown(terms.getString(R.string.data_form_error_message)) }
        // The logged failure names the link's own host, which shows the request went to the link's
        // server and not to the test backend.
        assertTrue(ShadowLog.getLogsForTag("Network").any { it.throwable?.message.orEmpty().contains(link.host!!) })
        assertFalse(AuthManager.isLoggedIn)
    }
}
