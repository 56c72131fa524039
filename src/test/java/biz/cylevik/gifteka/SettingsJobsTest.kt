/*
 * Drives the settings screen and the screens it opens under Robolectric, and checks each result on
 * the screen and again through the REST services. Each test signs in its own login and reaches
 * settings through openSettings, which goes via the main screen's profile tab and toolbar menu.
 * Money tests either fund the account with charged, which approves a PayPal payment without any
 * UI, or go through the charge screen's WebView. There the test plays PayPal: it marks the payment
 * paid on the backend and loads the page's return or cancel URL. A child screen's result reaches
 * its parent only when the test passes it back with receiveResult, using the intent the parent
 * started.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
import biz.cylevik.gifteka.Screens.click
import biz.cylevik.gifteka.Screens.facebookSignsIn
import biz.cylevik.gifteka.Screens.idle
import biz.cylevik.gifteka.Screens.open
import biz.cylevik.gifteka.Screens.openMain
import biz.cylevik.gifteka.Screens.pastDebounce
import biz.cylevik.gifteka.Screens.signIn
import biz.cylevik.gifteka.Screens.started
import biz.cylevik.gifteka.Screens.texts
import biz.cylevik.gifteka.Screens.type
import biz.cylevik.gifteka.Screens.views
import biz.cylevik.gifteka.Screens.waitFor
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.BalancesService
import biz.cylevik.gifteka.data.network.services.BlackListService
import biz.cylevik.gifteka.data.network.services.EditProfileRequest
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.models.Culture
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.network.firebase.CloudMessagingService
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.settings.HtmlDocActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.settings.blocklist.BlockListActivity
import biz.cylevik.gifteka.ui.settings.paypal.balance.BalanceActivity
import biz.cylevik.gifteka.ui.settings.paypal.charge.ChargeMoneyActivity
import biz.cylevik.gifteka.ui.settings.paypal.withdrawal.WithdrawalActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.gifteka.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import unnamed.AuthManager
import unnamed.WithdrawalConfirmDialog
import java.net.URL

/** Settings, balance and PayPal money, run from the profile screen against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * The same TestBackend object the sign-in tests use, so every test queries one shared backend;
     * each test therefore signs in a login of its own.
     */
    private val backend = TestBackend.backend

    /**
     * These are getters, not stored values: every use calls RestApi.createService again instead of
     * keeping one instance made when the test class was built.
     */
    private val auth get() = RestApi.createService(AuthService::class.java)
    private val paypal get() = RestApi.createService(PaypalService::class.java)
    private val balances get() = RestApi.createService(BalancesService::class.java)

    /** Main screen, profile tab, its menu's Settings item. */
    private fun openSettings(): SettingsActivity {
        val main = openMain()
        // Bottom bar tabs are recognised by a view class name ending in ItemView. Their indices
        // match the bar's menu item ids, so the profile tab is the one whose index maps to
        // nav_profile.
        val tabs = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }
        tabs[(tabs.indices).first { main.bottomBar.getMenuItemId(it) == R.id.nav_profile }].performClick()
        idle()
        // performIdentifierAction returns true only when the menu has an item with that id and it
        // was handled, so this also checks that the profile tab's toolbar offers Settings.
        assertTrue(main.toolbar!!.menu.performIdentifierAction(R.id.action_settings, 0))
        return open(SettingsActivity::class.java)
    }

    /** Money put on the balance as the payer would: a PayPal payment started, paid and approved. */
    private fun charged(amount: Double, currency: Currency) {
        // appendMoney creates the payment, and its approval URL is read as PayPal's page.
        // lastPaymentId, taken right after, is the payment just made. It must be marked paid
        // before approvePayment: the unpaid charge test shows that approving an unpaid payment
        // adds nothing.
        val page = checkout(paypal.appendMoney(amount, currency.id).toBlocking().value().result!!.approveUrl)
        backend.setPaymentPaid(backend.lastPaymentId()!!)
        paypal.approvePayment(page["returnUrl"].asString).toBlocking().value()
    }

    /** What PayPal's approval page at [url] holds: the payment, and where the payer goes on to. */
    private fun checkout(url: String) = JsonParser.parseString(URL(url).readText()).asJsonObject["result"].asJsonObject

    /**
     * The whole balance in one currency, as the backend converts it; callers compare it as a
     * Double with a 0.001 tolerance.
     */
    private fun converted(currency: Currency) = balances.getConvertedBalance(currency.id).toBlocking().value().result

    /**
     * Clicking the anchor shows a PopupMenu. The test then calls that popup's item listener with
     * the chosen item, as a user's tap would, instead of clicking the popup's views.
     */
    private fun pickFromPopup(activity: Activity, anchor: Int, item: Int) {
        click(activity, anchor)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Null when the TextInputLayout has no error set, so comparing with an expected message fails
     * instead of throwing.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    /** Charge screen from settings, amount typed and sent; returns it with the intent that started it. */
    private fun chargeFromSettings(settings: SettingsActivity, amount: String): Pair<Intent, ChargeMoneyActivity> {
        click(settings, R.id.tvChargeMoney)
        // The activity is built from the very intent settings started, so it gets that intent's
        // extras. The intent is returned so the caller can later hand the screen's result back to
        // settings with it.
        val intent = started(ChargeMoneyActivity::class.java)
        val charge = Robolectric.buildActivity(ChargeMoneyActivity::class.java, intent).setup().get()
        // Pages that the WebView loads report their start and finish to the app's WebViewClient.
        shadowOf(charge.findViewById<WebView>(R.id.wvPaypal)).performSuccessfulPageLoadClientCallbacks()
        type(charge, R.id.etAmount, amount)
        // The amount is sent with this click. An empty amount stops here with a field error, as
        // the unpaid charge test shows.
        click(charge, R.id.vgChargeMoney)
        return intent to charge
    }

    /** PayPal's page, shown in the charge screen's WebView, once loaded. */
    private fun paypalPage(charge: ChargeMoneyActivity): JsonObject {
        val page = charge.findViewById<WebView>(R.id.wvPaypal)
        // lastLoadedUrl stays null until the screen has a payment to show, which needs the
        // backend's answer to the amount that was sent.
        waitFor("PayPal's page") { shadowOf(page).lastLoadedUrl != null }
        idle()
        // The page must be visible and the screen still open before the payer acts.
        assertEquals(View.VISIBLE, page.visibility)
        assertFalse(charge.isFinishing)
        // The shadow WebView does not fetch pages, so the test reads the same URL itself to learn
        // the payment and its return and cancel URLs.
        return checkout(shadowOf(page).lastLoadedUrl)
    }

    /** PayPal's page in the charge screen's WebView sends the payer on to [url]. */
    private fun redirect(charge: ChargeMoneyActivity, url: String) {
        // The redirect reaches the app by loading the URL in the same WebView; idle then lets the
        // work it sets off run.
        charge.findViewById<WebView>(R.id.wvPaypal).loadUrl(url)
        idle()
    }

    /** Texts of each row of [list], bound by the list's own adapter. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // Makes and binds a new holder for each position instead of reading on-screen children, so
        // rows that are scrolled out of view are read too.
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // Each row becomes the list of texts of its item view; callers index it, e.g. it[1]
            // for the amount shown in a row.
            texts(holder.itemView)
        }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Message view of the newest AlertDialog; the non-null assertion fails if that dialog has no
     * message view.
     */
    private fun dialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun languageAndCurrencyChosenInSettingsAreSavedOnTheBackend() {
        signIn("lang")
        val settings = openSettings()
        pickFromPopup(settings, R.id.vgCulture, R.id.culture_rus)
        pickFromPopup(settings, R.id.vgCurrency, R.id.menu_eur)
        // Both choices are saved in the background. The test waits until the user held by
        // AuthManager carries both before it checks the screen.
        waitFor("culture and currency saved") {
            AuthManager.getCurrentUser()!!.defaultCulture == Culture.RUS && AuthManager.getCurrentUser()!!.defaultCurrency == Currency.EUR
        }
        assertEquals(Culture.RUS.toString(), text(settings, R.id.tvCulture))
        assertEquals(Currency.EUR.toString(), text(settings, R.id.tvCurrency))
        // The balance is shown again in the new currency; a new account holds nothing, so it reads
        // as zero euros.
        waitFor("balance in euro") { text(settings, R.id.tvBalance) == Currency.EUR.format(0.0) }
        // Read back from the server rather than from AuthManager, so the saved values are checked
        // on the backend itself.
        val mine = auth.getMyself().toBlocking().value().result
        assertEquals(Culture.RUS.id, mine.defaultCulture)
        assertEquals(Currency.EUR.id, mine.defaultCurrency)
    }

    @Test
    fun pushSwitchedOffShowsNoPushedMessage_switchedOnShowsIt() {
        signIn("push")
        val settings = openSettings()
        val switch = settings.findViewById<SwitchCompat>(R.id.switchPush)
        // Push starts switched on for a newly signed-in account.
        assertTrue(switch.isChecked)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Each call creates the messaging service, passes one message intent through startCommand
        // and destroys the service, as one arriving push would.
        fun push() = Robolectric.buildService(CloudMessagingService::class.java,
                Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Ann invited you")).create().startCommand(0, 1).destroy()
        switch.performClick()
        assertFalse(CloudMessagingService.isPushEnabled())
        push()
        // The counts add up over the test: 0 after switching off and then 1 after switching on
        // mean only the second push made a notification.
        assertEquals(0, shown.allNotifications.size)
        switch.performClick()
        assertTrue(CloudMessagingService.isPushEnabled())
        push()
        assertEquals(1, shown.allNotifications.size)
    }

    @Test
    fun blockListShowsTheBlockedUser_unblockRemovesHimOnTheBackend() {
        // The account to be blocked signs in first so it exists on the backend; its id is looked
        // up there by login.
        val blocked = backend.userId(signIn("blocked"))!!
        // Gives that account a first and last name, so the block list row has a known name to
        // show.
        RestApi.createService(ProfileService::class.java)
                .editProfile(EditProfileRequest("Boris", "Blocked", null, null, null, null, null, null)).toBlocking().value()
        signIn("blocker")
        val blackList = RestApi.createService(BlackListService::class.java)
        // The blocker blocks through the service directly, so the list screen only has to show the
        // result.
        blackList.block(blocked).toBlocking().value()
        val settings = openSettings()
        click(settings, R.id.tvBlackList)
        val list = open(BlockListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rvUsers)
        // Waits for both the adapter count and a laid-out child, because the row is then read
        // through getChildAt.
        waitFor("the blocked user in the list") { rows.adapter!!.itemCount == 1 && rows.childCount == 1 }
        assertEquals("Boris Blocked", rows.getChildAt(0).findViewById<TextView>(R.id.tvUserName).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.deleteContainer).performClick()
        waitFor("the row removed") { rows.adapter!!.itemCount == 0 }
        // The backend's own list is empty, so the unblock reached the server and did more than
        // change the adapter.
        assertTrue(blackList.list(0, 30).toBlocking().value().result!!.isEmpty())
    }

    @Test
    fun privacyPolicyOpensAsADocument() {
        signIn("doc")
        val settings = openSettings()
        click(settings, R.id.tvPrivacy)
        val doc = open(HtmlDocActivity::class.java)
        assertEquals(doc.getString(R.string.settings_privacy), doc.title.toString())
        // The body is checked by a phrase it contains, not in full.
        assertTrue(text(doc, R.id.tvText).contains("We keep your data to run the service"))
    }

    @Test
    fun facebookLinkedThenUnlinked() {
        signIn("fb")
        val settings = openSettings()
        // A new account has no Facebook link, so the control offers to bind one.
        assertEquals(settings.getString(R.string.profile_facebook_action_bind), text(settings, R.id.tvFacebookBind))
        click(settings, R.id.tvFacebookBind)
        // A fresh Facebook id on each run keeps this account from clashing with ids linked in
        // other tests.
        facebookSignsIn(settings, "fb${System.nanoTime()}")
        waitFor("Facebook linked") { text(settings, R.id.tvFacebookBind) == settings.getString(R.string.profile_facebook_action_unbind) }
        assertTrue(auth.getMyself().toBlocking().value().result.fbUserId != null)
        // Lets the debounce pass, so the second click on the same control is not swallowed.
        pastDebounce()
        click(settings, R.id.tvFacebookBind)
        // No Facebook profile is loaded here (no Graph host), so the app asks Facebook for a token again.
        facebookSignsIn(settings, "fb${System.nanoTime()}")
        waitFor("Facebook unlinked") { text(settings, R.id.tvFacebookBind) == settings.getString(R.string.profile_facebook_action_bind) }
        assertNull(auth.getMyself().toBlocking().value().result.fbUserId)
        assertNull(AuthManager.getCurrentUser()!!.fbUserId)
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToTheSignInScreen() {
        signIn("out")
        val settings = openSettings()
        click(settings, R.id.tvExit)
        val enter = started(EnterActivity::class.java)
        assertFalse(AuthManager.isLoggedIn)
        assertNull(AuthManager.getCurrentUser())
        // CLEAR_TASK on the sign-in intent removes the activities beneath it, so Back cannot
        // return to the settings of a signed-out user.
        assertTrue(enter.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val screen = Robolectric.buildActivity(EnterActivity::class.java, enter).setup().get()
        // The sign-in screen is built from that intent and must stay open with its enter button
        // shown.
        assertFalse(screen.isFinishing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnEnter).visibility)
    }

    @Test
    fun balanceShowsEachCurrencyTheTotalInTheDefaultCurrencyAndTheTransactions() {
        signIn("balance")
        charged(5.0, Currency.USD)
        charged(10.0, Currency.EUR)
        val settings = openSettings()
        // The total is in dollars, the default currency. The row test expects 10 euros alone to
        // total 10.8 dollars, so 5 dollars plus 10 euros gives 15.8.
        waitFor("total on settings") { text(settings, R.id.tvBalance) == Currency.USD.format(15.8) }
        click(settings, R.id.vgBalance)
        val balance = open(BalanceActivity::class.java)
        val items = balance.findViewById<RecyclerView>(R.id.rvItems)
        val txs = balance.findViewById<RecyclerView>(R.id.rvTransactions)
        // Three balance rows, one per currency, although only two were charged; two transactions,
        // one per payment.
        waitFor("balances and transactions") { items.adapter!!.itemCount == 3 && txs.adapter!!.itemCount == 2 }
        // The total is looked up among vgRoot's direct children only, so the search covers the
        // header and does not go into nested views.
        val header = (balance.findViewById<ViewGroup>(R.id.vgRoot)).let { root -> (0 until root.childCount).map { root.getChildAt(it) } }
        assertEquals("15.80 $", (header.single { it.id == R.id.tvBalance } as TextView).text.toString())
        // Rows come in the order dollar, ruble, euro; the ruble row shows zero.
        assertEquals(listOf("5.00 $", "0.00 ₽", "10.00 €"), rows(items).map { it[1] })
        // Newest first: the euro payment came second.
        assertEquals(listOf("+" + Currency.EUR.format(10.0), "+" + Currency.USD.format(5.0)), rows(txs).map { it[1] })
    }

    @Test
    fun balanceRowsMenuChargesInThatRowsCurrency_theRowAndTheTotalsFollow() {
        signIn("row")
        val settings = openSettings()
        // Waits for the first total, so its later change can be told apart.
        waitFor("total on settings") { text(settings, R.id.tvBalance) == Currency.USD.format(0.0) }
        click(settings, R.id.vgBalance)
        val balance = open(BalanceActivity::class.java)
        val items = balance.findViewById<RecyclerView>(R.id.rvItems)
        waitFor("balances") { items.adapter!!.itemCount == 3 }
        // The euro row is third. It is scrolled into view and awaited so a bound holder exists
        // whose menu can be clicked.
        items.scrollToPosition(2)
        waitFor("the euro row") { items.findViewHolderForAdapterPosition(2) != null }
        items.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivMenu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_charge_money))
        val intent = started(ChargeMoneyActivity::class.java)
        val charge = Robolectric.buildActivity(ChargeMoneyActivity::class.java, intent).setup().get()
        shadowOf(charge.findViewById<WebView>(R.id.wvPaypal)).performSuccessfulPageLoadClientCallbacks()
        // The charge screen takes its currency from the row, here euros instead of the default
        // dollars.
        assertEquals(Currency.EUR.toString(), text(charge, R.id.tvCurrency))
        type(charge, R.id.etAmount, "10")
        click(charge, R.id.vgChargeMoney)
        val page = paypalPage(charge)
        backend.setPaymentPaid(page["paymentId"].asInt)
        redirect(charge, page["returnUrl"].asString)
        waitFor("the charge screen closes") { charge.isFinishing }
        // The result goes to the balance screen that started the charge, and its rows update in
        // place. Settings gets no result here, yet its total is awaited below.
        shadowOf(balance).receiveResult(intent, Activity.RESULT_OK, shadowOf(charge).resultIntent)
        assertEquals(listOf("0.00 $", "0.00 ₽", "10.00 €"), rows(items).map { it[1] })
        waitFor("the totals") { text(settings, R.id.tvBalance) == Currency.USD.format(10.8) }
        assertEquals(10.8, converted(Currency.USD), 0.001)
    }

    @Test
    fun chargedThroughPayPalsPage_paidApprovalCompletes_thenRefunded() {
        signIn("charge")
        val settings = openSettings()
        val (intent, charge) = chargeFromSettings(settings, "12.5")
        val page = paypalPage(charge)
        // The page belongs to the payment the backend created last, for the amount that was typed.
        assertEquals(backend.lastPaymentId(), page["paymentId"].asInt)
        assertEquals(12.5, page["amount"].asDouble, 0.001)
        backend.setPaymentPaid(page["paymentId"].asInt)
        redirect(charge, page["returnUrl"].asString)
        waitFor("the charge screen closes") { charge.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(charge).resultCode)
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, shadowOf(charge).resultIntent)
        // Two strings are joined: the first is filled with the charged 12.5 and 0.0, and the
        // second is added because the payment completed.
        assertEquals(settings.getString(R.string.charge_money_dialog_success_message, Currency.USD.format(12.5), Currency.USD.format(0.0)) +
                settings.getString(R.string.charge_money_dialog_success_message_transaction_completed), dialogMessage())
        waitFor("balance on settings") { text(settings, R.id.tvBalance) == Currency.USD.format(12.5) }
        assertEquals(12.5, converted(Currency.USD), 0.001)
        // The dialog's neutral button asks for a refund, after which the backend balance falls
        // back to zero.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor("refund on the backend") { converted(Currency.USD) == 0.0 }
    }

    @Test
    fun withdrawalAsksForTheCodeSentByEmail_resentCodeConfirmsIt() {
        val login = signIn("withdraw")
        // 80 dollars are funded so that 60 can be withdrawn; 20 remain at the end.
        charged(80.0, Currency.USD)
        val settings = openSettings()
        click(settings, R.id.tvWithdrawal)
        val intent = started(WithdrawalActivity::class.java)
        val withdraw = Robolectric.buildActivity(WithdrawalActivity::class.java, intent).setup().get()
        type(withdraw, R.id.etAmount, "60")
        type(withdraw, R.id.etEmailOfReceiver, "payee@mail.test")
        click(withdraw, R.id.tvWithdrawal)
        var dialog: WithdrawalConfirmDialog? = null
        waitFor("the code dialog") {
            // The confirmation dialog is a fragment of the withdrawal screen. The loop stores what
            // it finds so the dialog can be used once the wait ends.
            dialog = withdraw.supportFragmentManager.fragments.filterIsInstance<WithdrawalConfirmDialog>().firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        val codeDialog = dialog!!.dialog!!
        // Title and email type joined by a space: the message says the code went by email.
        assertEquals(withdraw.getString(R.string.withdrawal_confirmation_title) + " " + withdraw.getString(R.string.withdrawal_confirmation_type_email),
                codeDialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        codeDialog.findViewById<View>(R.id.btnResendCode).performClick()
        waitFor("the code sent again") { ShadowToast.getTextOfLatestToast()?.toString() == withdraw.getString(R.string.withdrawal_confirmation_code_resend) }
        // Read after the resend toast, so lastCode is the newest code, and the resent code is the
        // one that confirms.
        val second = backend.lastCode(login)!!
        codeDialog.findViewById<EditText>(R.id.etConfirmCode).setText(second)
        codeDialog.findViewById<View>(R.id.btnOk).performClick()
        waitFor("the withdrawal screen closes") { withdraw.isFinishing }
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, shadowOf(withdraw).resultIntent)
        // The money is paid out, yet the message reports the transaction as not completed.
        assertEquals(settings.getString(R.string.withdrawal_dialog_success_message_transaction_not_completed), dialogMessage())
        waitFor("balance on settings") { text(settings, R.id.tvBalance) == Currency.USD.format(20.0) }
        assertEquals(20.0, converted(Currency.USD), 0.001)
    }

    @Test
    fun chargeRefusesAnEmptyAmount_unpaidApprovalIsNotCompleted_failRedirectShowsTheError() {
        signIn("unpaid")
        val settings = openSettings()
        // The last payment id before the empty attempt. If it is unchanged afterwards, the empty
        // amount never reached the backend.
        val before = backend.lastPaymentId()
        val (_, empty) = chargeFromSettings(settings, "")
        assertEquals(empty.getString(R.string.settings_no_amount_error), error(empty, R.id.tilAmount))
        assertEquals(before, backend.lastPaymentId())
        // The refused screen is closed and the debounce passes before settings opens another
        // charge screen.
        empty.finish()
        pastDebounce()

        val (intent, charge) = chargeFromSettings(settings, "7")
        // No payment is marked paid this time, so the return redirect approves an unpaid payment.
        redirect(charge, paypalPage(charge)["returnUrl"].asString)
        waitFor("the charge screen closes") { charge.isFinishing }
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, shadowOf(charge).resultIntent)
        assertEquals(settings.getString(R.string.charge_money_dialog_success_message_transaction_not_completed), dialogMessage())
        // The unpaid approval adds nothing to the balance.
        assertEquals(0.0, converted(Currency.USD), 0.001)
        latestDialog().dismiss()
        pastDebounce()

        val (_, failed) = chargeFromSettings(settings, "7")
        // The cancel URL puts the screen in its error state and leaves it open.
        redirect(failed, paypalPage(failed)["cancelUrl"].asString)
        assertEquals("error", failed.viewCrossFadeAnimator.currentState)
        assertFalse(failed.isFinishing)
        // Tapping the error message returns to the main state with the charge form shown again.
        failed.tvErrorMessage.performClick()
        assertEquals("main", failed.viewCrossFadeAnimator.currentState)
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.vgChargeMoney).visibility)
    }

    @Test
    fun withdrawalRules_emptyFieldsRefused_smallAmountPaidOutAtOnce_tooMuchAndAWrongCodeRefused() {
        val login = signIn("rules")
        charged(100.0, Currency.USD)
        val settings = openSettings()
        click(settings, R.id.tvWithdrawal)
        val withdraw = open(WithdrawalActivity::class.java)
        // With nothing typed, the amount is checked first.
        click(withdraw, R.id.tvWithdrawal)
        assertEquals(withdraw.getString(R.string.settings_no_amount_error), error(withdraw, R.id.tilAmount))
        pastDebounce()
        // An amount with no email: the email error comes next.
        type(withdraw, R.id.etAmount, "500")
        click(withdraw, R.id.tvWithdrawal)
        assertEquals(withdraw.getString(R.string.settings_no_email_error), error(withdraw, R.id.tilEmail))
        pastDebounce()
        type(withdraw, R.id.etEmailOfReceiver, "payee@mail.test")
        click(withdraw, R.id.tvWithdrawal)
        // 500 is more than the 100 funded. The refusal comes as a toast, and the balance is
        // unchanged.
        waitFor("not enough money") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(100.0, converted(Currency.USD), 0.001)
        assertFalse(withdraw.isFinishing)
        pastDebounce()

        // 60 asks for a confirmation code.
        type(withdraw, R.id.etAmount, "60")
        click(withdraw, R.id.tvWithdrawal)
        var dialog: WithdrawalConfirmDialog? = null
        waitFor("the code dialog") {
            dialog = withdraw.supportFragmentManager.fragments.filterIsInstance<WithdrawalConfirmDialog>().firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        // Picks a code that cannot match: if the real code is 1000, send 1001, otherwise 1000.
        val wrong = if (backend.lastCode(login) == "1000") "1001" else "1000"
        dialog!!.dialog!!.findViewById<EditText>(R.id.etConfirmCode).setText(wrong)
        // Clears earlier toasts, such as the not-enough-money one, so the wait below sees only the
        // refusal of this code.
        ShadowToast.reset()
        dialog!!.dialog!!.findViewById<View>(R.id.btnOk).performClick()
        waitFor("the wrong code refused") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(withdraw.isFinishing)
        // The wrong code leaves the screen open and the balance unchanged.
        assertEquals(100.0, converted(Currency.USD), 0.001)
        dialog!!.dialog!!.findViewById<View>(R.id.btnCancel).performClick()
        pastDebounce()

        // 20 is paid out at once without the code dialog, leaving 80 of the 100.
        type(withdraw, R.id.etAmount, "20")
        click(withdraw, R.id.tvWithdrawal)
        waitFor("paid out without a code") { withdraw.isFinishing }
        assertEquals(80.0, converted(Currency.USD), 0.001)
    }
}
