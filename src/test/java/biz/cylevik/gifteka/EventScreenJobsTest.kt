/*
 * Drives the event screen end to end under Robolectric. Each test seeds users and events through
 * Person calls to the backend replacement, then opens the event from the main screen's lists and
 * selects a tab. It taps through views, dialogs and popup menus and checks the outcome by reading
 * the backend back over HTTP. Activities the app starts are built by hand from the intent it
 * fired, and their results are handed back to the opener with receiveResult, so the opener's
 * result handling runs as on a device. Most steps poll with waitFor because screens load in the
 * background, and idle() drains the main looper between steps.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.view.MenuItem
import android.widget.ListView
import android.widget.ToggleButton
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity
import biz.cylevik.gifteka.ui.events.create.stage2.AddParticipantsActivity
import biz.cylevik.gifteka.ui.events.create.stage2.bygroup.AddParticipantByGroupTypeActivity
import biz.cylevik.gifteka.ui.events.show.gifts.gift.GiftActivity
import biz.cylevik.gifteka.ui.events.show.gifts.money.GiveMoneyActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.UserWishesActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.add.AddGiftActivity
import biz.cylevik.gifteka.ui.events.show.greeting.add.GreetingActivity
import biz.cylevik.gifteka.ui.events.show.participants.requests.IncomingRequestsActivity
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import unnamed.ChatFragment
import unnamed.MessagesAdapter
import biz.cylevik.gifteka.models.Message
import unnamed.EventGiftsFragment
import unnamed.EventGreetingsFragment
import unnamed.EventPagerAdapter
import unnamed.EventParticipantsFragment
import java.io.File
import java.time.Duration
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
import biz.cylevik.gifteka.Screens.idle
import biz.cylevik.gifteka.Screens.open
import biz.cylevik.gifteka.Screens.openMain
import biz.cylevik.gifteka.Screens.pastDebounce
import biz.cylevik.gifteka.Screens.signIn
import biz.cylevik.gifteka.Screens.texts
import biz.cylevik.gifteka.Screens.views
import biz.cylevik.gifteka.Screens.waitFor
import biz.cylevik.gifteka.ui.events.show.EventActivity
import com.gifteka.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.EventEditPresenter
import unnamed.EventInfoFragment

/** An event's screen and its tabs, run through the app against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough for the lists below the event's app bar
class EventScreenJobsTest {
    /**
     * One backend shared by every test. The tests reach it directly for steps a user cannot take
     * over HTTP: banning or rejecting an event, marking a payment paid, reading the last payment
     * id and counting the chat's listeners.
     */
    private val backend = TestBackend.backend

    /** The info tab pulses its event-type icon without end: from the start, frames come only as the clock moves (idleFor), as on a device. */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /** A tap blocks every debounced button for DelayConfig.delay; the user waits it out before the next test's taps. */
    @After
    fun clicksEnabledAgain() = pastDebounce()

    /**
     * The owner cancels with a message typed into the input dialog. The event's state reaching 3
     * and the stored cancelMessage show that the dialog's text got to the backend, not only to the
     * screen.
     */
    @Test
    fun infoTabShowsTheEventAndTheOwnerCancelsItWithAMessage() {
        // Destructures to the owner, who is the app's signed-in user, and the new event's id.
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        val info = tab<EventInfoFragment>(screen)
        // The info fragment fills in only after the event loads in the background, so its texts
        // are polled for the recipient's name before the title is checked.
        waitFor("the event's info") { texts(info.view!!).contains("Rita") }
        assertEquals("Rita's birthday", screen.title.toString())
        // The cancel item's visibility depends on the loaded event and on the user's role (a
        // participant never sees it, as another test checks), so it is waited for rather than
        // clicked at once.
        waitFor("cancel offered") { screen.toolbar!!.menu.findItem(R.id.action_cancel)?.isVisible == true }
        shadowOf(screen).clickMenuItem(R.id.action_cancel)
        dialogInput("Rita is away")
        // The state is read from the backend on every poll and reads 3 once the cancel has gone
        // through.
        waitFor("the event canceled") { me.event(eventId)["state"].asInt == 3 }
        assertEquals("Rita is away", me.event(eventId)["cancelMessage"].asString)
    }

    /**
     * A guest reserves a gift on its own screen and cancels the reservation from the row's menu.
     * The reserved field, read through the owner, must reach 2 and then 0.
     */
    @Test
    fun giftIsReservedOnItsScreenAndTheReservationCanceledFromTheList() {
        // The guest is the app's signed-in user; the owner exists only on the backend and acts
        // over HTTP.
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        // The guest is invited when the event is created and joins next, so the event is listed
        // among the guest's own events.
        val eventId = owner.createEvent("Olga's party", recipient = owner.id, me.id)
        me.call("event/join", "EventId" to eventId)
        // The call answers with the new gift's JSON; its id is what picks this gift out of
        // Gifts/GetAll later.
        val giftId = owner.call("Gifts/Add", "EventId" to eventId, "title" to "Teapot", "Url" to "https://shop.test/teapot")
                .asJsonObject["id"].asInt
        val screen = openFromMyEvents("Olga's party")
        val gifts = tab<EventGiftsFragment>(screen)
        val row = row(gifts.view!!, R.id.rvGifts, "Teapot")
        row.performClick()
        // The row tap fired an intent for GiftActivity. openForResult builds that activity from
        // the intent and keeps the intent so the result can be routed back.
        val (intent, giftScreen) = openForResult(GiftActivity::class.java)
        giftScreen.findViewById<View>(R.id.tvBuy).performClick()
        waitFor("the gift reserved") { gift(owner, eventId, giftId)["reserved"].asInt == 2 }
        waitFor("the gift screen closed") { giftScreen.isFinishing }
        // The gift screen's result code and data go back to the event screen, so its result
        // handler runs as it would after a real return.
        shadowOf(screen).receiveResult(intent, shadowOf(giftScreen).resultCode, shadowOf(giftScreen).resultIntent)
        idle()
        // The row tap started the debounce window; the menu tap below would be swallowed if it
        // fell inside it.
        pastDebounce()
        // The row is looked up again rather than reused, since the list can rebind its rows after
        // the result arrives.
        row(gifts.view!!, R.id.rvGifts, "Teapot").findViewById<View>(R.id.ivMenu).performClick()
        clickPopupItem(R.id.cancelReserve)
        waitFor("the reservation canceled") { gift(owner, eventId, giftId)["reserved"].asInt == 0 }
    }

    /**
     * The owner's path crosses three screens: the gifts tab opens the wishes screen, and its
     * button opens the add-gift form. A photo is picked and the title and price are filled in. The
     * stored gift must then carry an image.
     */
    @Test
    fun ownerAddsAGiftWithAPhoto() {
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        val gifts = tab<EventGiftsFragment>(screen)
        gifts.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val (wishesIntent, wishes) = openForResult(UserWishesActivity::class.java)
        wishes.findViewById<View>(R.id.fabAddGift).performClick()
        val (addIntent, add) = openForResult(AddGiftActivity::class.java)
        add.findViewById<View>(R.id.sdvImage).performClick()
        // Taps index 1 of the image-source dialog's list; picked() then plays the part of the
        // picker that answers.
        dialogItem(1)
        // Instead of a real picker, picked() delivers a 4×4 PNG to the form as the picker's
        // result.
        picked(add, png())
        add.findViewById<EditText>(R.id.etTitle).setText("Scarf")
        add.findViewById<EditText>(R.id.etPrice).setText("30")
        add.findViewById<View>(R.id.tvAdd).performClick()
        waitFor("the gift added") { add.isFinishing }
        // single() fails if the backend holds zero gifts or more than one, so this also shows that
        // the add ran exactly once.
        val stored = me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.single().asJsonObject
        assertEquals("Scarf", stored["title"].asString)
        assertFalse(stored["image"].isJsonNull)
        // Results travel back one screen at a time, innermost first. The form's result reaches the
        // wishes screen, which finishes in response, and only then can the wishes screen's result
        // reach the event screen.
        shadowOf(wishes).receiveResult(addIntent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // The wishes screen finishes as soon as it receives the form's result, before it forwards
        // anything.
        assertTrue(wishes.isFinishing)
        shadowOf(screen).receiveResult(wishesIntent, shadowOf(wishes).resultCode, shadowOf(wishes).resultIntent)
        idle()
        row(gifts.view!!, R.id.rvGifts, "Scarf")
    }

    /**
     * A wish of the recipient becomes an event gift. Tapping the wish opens the add form already
     * filled in, so a bare tap on add stores the wish's title and link.
     */
    @Test
    fun ownerAddsAGiftFromTheRecipientsWishes() {
        val me = Person(login = signIn("owner"))
        val rita = Person("Rita")
        // The wish exists before the event is created, so the wishes screen finds it on its first
        // load.
        rita.call("Wishes/AddWishesGift", "Title" to "Red umbrella", "Link" to "https://shop.test/umbrella", "visibilityArray" to "64")
        val eventId = me.createEvent("Rita's birthday", recipient = rita.id)
        tab<EventGiftsFragment>(openFromMyEvents("Rita's birthday")).view!!.findViewById<View>(R.id.fabAdd).performClick()
        val wishes = open(UserWishesActivity::class.java)
        row(wishes.window.decorView, R.id.rvItems, "Red umbrella").performClick()
        val add = open(AddGiftActivity::class.java)
        // No field is typed here, so the title and url asserted below can only come from the wish
        // the form was opened with.
        add.findViewById<View>(R.id.tvAdd).performClick()
        waitFor("the gift added") { add.isFinishing }
        val stored = me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.single().asJsonObject
        assertEquals("Red umbrella", stored["title"].asString)
        assertEquals("https://shop.test/umbrella", stored["url"].asString)
    }

    @Test
    fun participantChipsInThroughTheGiveMoneyScreen() {
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        // The event is built by a raw event/create call rather than createEvent because it needs
        // the monetary and direct chip-in fields. userId[0] invites the guest with the same
        // indexed field name that createEvent uses.
        val eventId = owner.call("event/create", "Title" to "Olga's trip", "EventDate" to "2030-06-01T12:00:00", "Type" to 1,
                "RecipientId" to owner.id, "MonetaryEventSettings.Summ" to 100, "IsDirectChipIn" to true, "PayPalAccount" to "olga@pay.test", "userId[0]" to me.id)
                .asJsonObject["id"].asInt
        me.call("event/join", "EventId" to eventId)
        val screen = openFromMyEvents("Olga's trip")
        val gifts = tab<EventGiftsFragment>(screen)
        gifts.view!!.findViewById<View>(R.id.vgGiveMoney).performClick()
        val give = open(GiveMoneyActivity::class.java)
        give.findViewById<EditText>(R.id.etSum).setText("25")
        give.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        val accountsDialog = ShadowDialog.getLatestDialog()
        // The accounts dialog is found through its only ListView. performItemClick with a null
        // view picks position 0 the way a tap would.
        views(accountsDialog.window!!.decorView).filterIsInstance<ListView>().single().performItemClick(null, 0, 0)
        // Polled because the gift is stored in the background after the account is picked.
        waitFor("the money gift stored") { me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.size() == 1 }
        val stored = me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.single().asJsonObject
        assertEquals(25.0, stored["amount"].asDouble, 0.001)
        assertEquals(3, stored["type"].asInt)
        // Holds the OK button found inside the poll, since the poll's lambda can only return a
        // Boolean.
        var ok: View? = null
        waitFor("the account shown") {
            // The dialog must differ from the accounts dialog, which getLatestDialog could still
            // return. It must also be showing with a visible OK button, so the tap lands on a
            // dialog that is ready.
            ok = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== accountsDialog && it.isShowing }
                    ?.getButton(DialogInterface.BUTTON_POSITIVE)?.takeIf { it.visibility == View.VISIBLE }
            ok != null
        }
        ok!!.performClick()
        waitFor("the give-money screen closed") { give.isFinishing }
    }

    /**
     * A participant tops up a balance of 50 through the payment calls and gives 20 of it. The
     * screen first refuses an empty sum and 80, and the balance ends at 50 − 20 = 30.
     */
    @Test
    fun participantGivesMoneyFromHisBalance() {
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        val eventId = owner.call("event/create", "Title" to "Olga's trip", "EventDate" to "2030-06-01T12:00:00", "Type" to 1,
                "RecipientId" to owner.id, "MonetaryEventSettings.Summ" to 100, "userId[0]" to me.id).asJsonObject["id"].asInt
        me.call("event/join", "EventId" to eventId)
        // Top-up and final balance use the user's default currency, so the two amounts are
        // comparable.
        val currency = me.call("financial/GetDefaultCurrency").asInt
        // The call's own answer is not used; the payment id is taken from the backend, which
        // records the last payment made.
        val paymentId = me.call("Paypal/AppendMoney", "Amount" to 50, "Currency" to currency).let { backend.lastPaymentId()!! }
        // The payment is set paid on the backend first, so the approval that follows finds it paid
        // and credits the balance.
        backend.setPaymentPaid(paymentId)
        me.call("Paypal/ApprovePayment", "paymentId" to paymentId)
        tab<EventGiftsFragment>(openFromMyEvents("Olga's trip")).view!!.findViewById<View>(R.id.vgGiveMoney).performClick()
        val give = open(GiveMoneyActivity::class.java)
        // The balance loads in the background; checking a sum against it before it shows would
        // test an empty balance.
        waitFor("the balance") { give.findViewById<TextView>(R.id.tvBalance).text.isNotEmpty() }
        val sum = give.findViewById<TextInputLayout>(R.id.tilSum)
        // an empty sum and one above the balance are refused on the screen
        for ((text, error) in listOf("" to R.string.event_gifts_give_money_no_sum_error, "80" to R.string.event_gifts_give_money_insufficient_funds)) {
            // First case: empty text gives the no-sum error. Second case: 80 is above the balance
            // of 50 and gives the insufficient-funds error. Each error is read from the
            // TextInputLayout at once, without a wait, so both refusals come from the screen and
            // not from the backend.
            give.findViewById<EditText>(R.id.etSum).setText(text)
            give.findViewById<View>(R.id.btnAdd).performClick()
            assertEquals(app.getString(error), sum.error.toString())
            // Each refused tap still starts a debounce window, which must pass before the next
            // case's tap counts.
            pastDebounce()
        }
        give.findViewById<EditText>(R.id.etSum).setText("20")
        give.findViewById<View>(R.id.btnAdd).performClick()
        waitFor("the give-money screen closed") { give.isFinishing }
        val stored = me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.single().asJsonObject
        assertEquals(1, stored["type"].asInt)
        assertEquals(20.0, stored["amount"].asDouble, 0.001)
        // 50 topped up minus 20 given leaves 30.
        assertEquals(30.0, me.call("financial/Balance", "Currency" to currency).asJsonObject["amount"].asDouble, 0.001)
    }

    /**
     * A text greeting is written on GreetingActivity, stored, and after its result is handed back,
     * shown as a row of the greetings list.
     */
    @Test
    fun textGreetingIsAdded() {
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        val greetings = tab<EventGreetingsFragment>(screen)
        greetings.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val (intent, add) = openForResult(GreetingActivity::class.java)
        add.findViewById<EditText>(R.id.etText).setText("Happy birthday, Rita!")
        add.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the greeting added") { add.isFinishing }
        // single() also requires that exactly one greeting was stored.
        assertEquals("Happy birthday, Rita!", greetingsOf(me, eventId).single().asJsonObject["text"].asString)
        shadowOf(screen).receiveResult(intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle()
        row(greetings.view!!, R.id.rvCongratulations, "Happy birthday, Rita!")
    }

    /**
     * The owner removes another participant's greeting through the row's popup menu, and the
     * backend's greeting list must end empty.
     */
    @Test
    fun ownerRemovesAGreeting() {
        val anna = Person("Anna")
        val (me, eventId) = ritasBirthday(anna)
        // The invited user joins first, so the greeting is written as a participant.
        anna.call("event/join", "EventId" to eventId)
        anna.call("Greetings/AddGreeting", "EventId" to eventId, "Text" to "All the best")
        val screen = openFromMyEvents("Rita's birthday")
        val greetings = tab<EventGreetingsFragment>(screen)
        row(greetings.view!!, R.id.rvCongratulations, "All the best").findViewById<View>(R.id.ivMenu).performClick()
        clickPopupItem(R.id.action_remove)
        waitFor("the greeting removed") { greetingsOf(me, eventId).size() == 0 }
    }

    /**
     * An uploaded audio greeting is played. The shadow player is told the sound lasts 4000 ms.
     * After two seconds of clock, the play toggle must be checked and the shown time must have
     * moved.
     */
    @Test
    fun audioGreetingIsPlayed() {
        val (me, eventId) = ritasBirthday()
        // 200 silent AAC frames are uploaded. The answer carries the content id and the original's
        // URL, both used below.
        val sound = me.upload("content/UploadSound", adts(200), "audio/aac")
        me.call("Greetings/AddGreeting", "EventId" to eventId, "ContentId" to sound["id"].asInt, "ContentType" to 2)
        // Robolectric's media player plays only data sources it has been given info for.
        // MediaInfo(4000, 0) gives a length of 4000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound["original"].asString), ShadowMediaPlayer.MediaInfo(4000, 0))
        val screen = openFromMyEvents("Rita's birthday")
        val greetings = tab<EventGreetingsFragment>(screen)
        // Set inside the poll once the toggle appears, since the audio row shows only after the
        // greetings load.
        lateinit var play: ToggleButton
        waitFor("the audio greeting") {
            views(greetings.view!!).filterIsInstance<ToggleButton>().firstOrNull { it.id == R.id.btnPlayStop }?.also { play = it } != null
        }
        // A lambda, so the time text is read fresh at each use.
        val time = { views(greetings.view!!).filterIsInstance<TextView>().first { it.id == R.id.tvCurMediaTime }.text.toString() }
        val idleTime = time()
        play.performClick()
        // With the Choreographer paused, playback progress advances only as the looper's clock
        // moves. Two seconds of it must change the shown time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(play.isChecked)
        assertTrue("$idleTime -> ${time()}", time() != idleTime)
    }

    /**
     * A 90-second MP4 head is uploaded as a video greeting. Its row must show 90 s as minutes and
     * seconds, 1:30.
     */
    @Test
    fun videoGreetingShowsItsWholeLength() {
        val (me, eventId) = ritasBirthday()
        val video = me.upload("content/UploadVideo", mp4(seconds = 90), "video/mp4")
        me.call("Greetings/AddGreeting", "EventId" to eventId, "ContentId" to video["id"].asInt, "ContentType" to 1)
        val greetings = tab<EventGreetingsFragment>(openFromMyEvents("Rita's birthday"))
        val length = { views(greetings.view!!).filterIsInstance<TextView>().firstOrNull { it.id == R.id.tvVideoDuration } }
        waitFor("the video greeting") { length() != null }
        // The duration text appears only with the loaded row, hence the wait above and the
        // non-null assertion here.
        assertEquals("1:30", length()!!.text.toString())
    }

    @Test
    fun ownerInvitesAFriend() {
        val (me, eventId) = ritasBirthday()
        // The new user becomes the owner's friend before the add-participants screen loads its
        // candidates.
        val tom = friend(me, "Tom")
        val screen = openFromMyEvents("Rita's birthday")
        val participants = tab<EventParticipantsFragment>(screen)
        participants.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val add = open(AddParticipantsActivity::class.java)
        // Tapping the checkbox area invites at once, with no confirm step, so the backend's
        // invited flag is polled directly.
        row(add.window.decorView, R.id.rvUsers, "Tom").findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("Tom invited") { relation(tom, eventId)["invited"].asBoolean }
    }

    @Test
    fun ownerRemovesAParticipantAndWithdrawsAnInvitation() {
        val tom = Person("Tom")
        val ann = Person("Ann")
        // Both users are invited but only one joins. The list then holds a participant and a
        // pending invitation, whose menus offer different items.
        val (me, eventId) = ritasBirthday(tom, ann)
        tom.call("event/join", "EventId" to eventId)
        val screen = openFromMyEvents("Rita's birthday")
        val participants = tab<EventParticipantsFragment>(screen)
        row(participants.view!!, R.id.rvParticipants, "Tom").findViewById<View>(R.id.ivPopupMenu).performClick()
        clickPopupItem(R.id.removeParticipant)
        // The participated flag turns false on the backend once the removal goes through.
        waitFor("Tom removed") { !relation(tom, eventId)["participated"].asBoolean }
        pastDebounce()
        row(participants.view!!, R.id.rvParticipants, "Ann").findViewById<View>(R.id.ivPopupMenu).performClick()
        clickPopupItem(R.id.inviteWithdraw)
        waitFor("Ann's invitation withdrawn") { !relation(ann, eventId)["invited"].asBoolean }
        // The withdrawn invitee must also leave the list; this is checked against the fragment's
        // texts.
        waitFor("Ann gone from the list") { !texts(participants.view!!).any { it.contains("Ann") } }
    }

    @Test
    fun ownerAcceptsOneIncomingRequestAndDeclinesAnother() {
        val me = Person(login = signIn("owner"))
        val rita = Person("Rita")
        val tom = Person("Tom")
        val ann = Person("Ann")
        // The event requires an invitation and is visible to everyone, so the joins below become
        // requests the owner must answer, which fill the incoming-requests screen.
        val eventId = me.call("event/create", "Title" to "Rita's birthday", "EventDate" to "2030-06-01T12:00:00", "Type" to 2,
                "RecipientId" to rita.id, "IsRequiredInvitation" to true, "IsVisibleToEveryone" to true).asJsonObject["id"].asInt
        tom.call("event/join", "EventId" to eventId)
        ann.call("event/join", "EventId" to eventId)
        val screen = openFromMyEvents("Rita's birthday")
        val participants = tab<EventParticipantsFragment>(screen)
        participants.view!!.findViewById<View>(R.id.vgIncomingRequests).performClick()
        val requests = open(IncomingRequestsActivity::class.java)
        row(requests.window.decorView, R.id.rvUsers, "Tom").findViewById<View>(R.id.ivConfirm).performClick()
        waitFor("Tom's request accepted") { relation(tom, eventId)["participated"].asBoolean }
        row(requests.window.decorView, R.id.rvUsers, "Ann").findViewById<View>(R.id.declineContainer).performClick()
        waitFor("Ann's request declined") { !relation(ann, eventId)["requested"].asBoolean }
        // Declining clears the request without making the user a participant.
        assertFalse(relation(ann, eventId)["participated"].asBoolean)
    }

    @Test
    fun chatMessagesLoadAndOneIsSent() {
        // chatEvent gives the owner, the second participant and the event id.
        val (me, anna, eventId) = chatEvent()
        anna.call("chat/send", "eventId" to eventId, "message" to "Who brings the cake?")
        val chat = tab<ChatFragment>(openFromMyEvents("Rita's birthday"))
        row(chat.view!!, R.id.rvMessages, "Who brings the cake?")
        chat.view!!.findViewById<EditText>(R.id.etMessage).setText("I do")
        chat.view!!.findViewById<View>(R.id.ivSend).performClick()
        // The sent text is read back through chat/getPage until it appears.
        waitFor("the message sent") { messagesOf(me, eventId).contains("I do") }
        row(chat.view!!, R.id.rvMessages, "I do")
    }

    /**
     * Twelve messages are more than the first page shows. The list is scrolled to the top until
     * the older page loads, and the adapter's messages must then read #1 to #12 in that order.
     */
    @Test
    fun chatHistoryShowsOldestFirst() {
        val (_, anna, eventId) = chatEvent()
        for (i in 1..12) anna.call("chat/send", "eventId" to eventId, "message" to "#$i")
        val list = tab<ChatFragment>(openFromMyEvents("Rita's birthday")).view!!.findViewById<RecyclerView>(R.id.rvMessages)
        // filterIsInstance keeps only the Message items of the adapter's list and maps them to
        // their texts.
        val shown = { (list.adapter as MessagesAdapter).items.filterIsInstance<Message>().map { it.text } }
        // scrollToPosition(0) runs inside the poll, so older items keep being asked for until all
        // twelve are held.
        waitFor("the older page") { list.scrollToPosition(0); shown().size >= 12 }
        assertEquals((1..12).map { "#$it" }, shown())
    }

    @Test
    fun chatMessageIsRemoved() {
        val (me, _, eventId) = chatEvent()
        me.call("chat/send", "eventId" to eventId, "message" to "Wrong chat")
        val chat = tab<ChatFragment>(openFromMyEvents("Rita's birthday"))
        // Waits until the backend counts a listener on the event's chat, so the screen is
        // connected before the removal.
        waitFor("the chat joined") { backend.chatListeners(eventId) > 0 }
        // A long press on the row opens the popup menu whose remove item is tapped next.
        row(chat.view!!, R.id.rvMessages, "Wrong chat").performLongClick()
        clickPopupItem(R.id.action_remove)
        waitFor("the message removed") { messagesOf(me, eventId).isEmpty() }
        val list = chat.view!!.findViewById<RecyclerView>(R.id.rvMessages)
        // A removed row stays drawn while its animation runs, which the paused Choreographer never ends.
        waitFor("the message gone from the list") { views(list).none { it is TextView && it.text.toString() == "Wrong chat" && list.findContainingViewHolder(it)?.adapterPosition != RecyclerView.NO_POSITION } }
    }

    /**
     * The message is sent only after the screen has joined the chat, so it can reach the list only
     * live and not through the first load.
     */
    @Test
    fun messageOfAnotherParticipantArrivesLive() {
        val (_, anna, eventId) = chatEvent()
        val chat = tab<ChatFragment>(openFromMyEvents("Rita's birthday"))
        // Zero listeners would mean the message below is sent before the screen could receive it.
        waitFor("the chat joined") { backend.chatListeners(eventId) > 0 }
        anna.call("chat/send", "eventId" to eventId, "message" to "See you at eight")
        row(chat.view!!, R.id.rvMessages, "See you at eight")
    }

    @Test
    fun participantSeesOnlyLeaveAndLeaves() {
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        val eventId = owner.createEvent("Olga's party", recipient = owner.id, me.id)
        me.call("event/join", "EventId" to eventId)
        val screen = openFromMyEvents("Olga's party")
        waitFor("the menu") { screen.toolbar!!.menu.findItem(R.id.action_leave)?.isVisible == true }
        val menu = screen.toolbar!!.menu
        assertFalse(menu.findItem(R.id.action_cancel).isVisible || menu.findItem(R.id.action_edit).isVisible
                || menu.findItem(R.id.action_archive).isVisible)
        shadowOf(screen).clickMenuItem(R.id.action_leave)
        // Leaving clears participated on the backend.
        waitFor("left the event") { !relation(me, eventId)["participated"].asBoolean }
    }

    /**
     * Three refusals in one screen: a cancel without a message, an empty greeting and a chat
     * message of blanks. After each, the backend must hold nothing new.
     */
    @Test
    fun rulesAndErrorsOfTheEventScreen() {
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        // a cancel without a message is refused
        shadowOf(screen).clickMenuItem(R.id.action_cancel)
        // Blanks count as no message. The screen shows a toast, and the state stays 1, as it was
        // when the event was created.
        dialogInput("  ")
        assertEquals(app.getString(R.string.events_calendar_note_add_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(1, me.event(eventId)["state"].asInt)
        // an empty greeting is refused by the backend and nothing is stored
        tab<EventGreetingsFragment>(screen).view!!.findViewById<View>(R.id.fabAdd).performClick()
        val greeting = open(GreetingActivity::class.java)
        // Cleared, so the toast awaited next can only come from the greeting screen.
        ShadowToast.reset()
        // Tapped with no text and no content.
        greeting.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(greeting.isFinishing)
        assertEquals(0, greetingsOf(me, eventId).size())
        // a chat message of blanks is not sent
        val chat = tab<ChatFragment>(screen)
        chat.view!!.findViewById<EditText>(R.id.etMessage).setText("   ")
        chat.view!!.findViewById<View>(R.id.ivSend).performClick()
        // A send that nothing follows gives no signal to wait for, so a fixed pause gives any send
        // time to reach the backend before its absence is asserted.
        Thread.sleep(300)
        idle()
        assertTrue(messagesOf(me, eventId).isEmpty())
    }

    @Test
    fun blockedEventShowsTheErrorAndClosesTheScreen() {
        val (me, eventId) = ritasBirthday()
        // The event is banned on the backend. loaded = false skips the wait for tabs, which never
        // appear for it.
        backend.banEvent(eventId)
        val screen = openFromMyEvents("Rita's birthday", loaded = false)
        waitFor("the blocked-event dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Tapping OK made the app start EventActivity again. Building it from that intent shows
        // the new instance finishing at once.
        val closing = Robolectric.buildActivity(EventActivity::class.java, Screens.started(EventActivity::class.java)).setup().get()
        assertTrue(closing.isFinishing)
        // The screen that met the ban never got any tabs.
        assertTrue(screen.findViewById<ViewPager>(R.id.vpEvents).adapter!!.count == 0)
    }


    @Test
    fun ownerEditsTheEventAndArchivesIt() {
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        // editTitle runs the edit form and hands its result back, so both the backend and the
        // screen's title can be checked next.
        editTitle(screen, "Rita's 30th")
        assertEquals("Rita's 30th", me.event(eventId)["title"].asString)
        // The toolbar title follows the edit once the form's result reaches the screen.
        assertEquals("Rita's 30th", screen.title.toString())
        waitFor("archive offered") { screen.toolbar!!.menu.findItem(R.id.action_archive)?.isVisible == true }
        shadowOf(screen).clickMenuItem(R.id.action_archive)
        // The archive item asks for confirmation before anything is sent.
        dialogOk()
        waitFor("the event archived") { me.event(eventId)["state"].asInt == 4 }
    }

    /**
     * The owner edits a gift through its row menu, then removes it with a confirmation. Both the
     * backend and the list must lose it.
     */
    @Test
    fun ownerEditsAndRemovesAGift() {
        val (me, eventId) = ritasBirthday()
        me.call("Gifts/Add", "EventId" to eventId, "title" to "Teapot", "Url" to "https://shop.test/teapot")
        val screen = openFromMyEvents("Rita's birthday")
        val gifts = tab<EventGiftsFragment>(screen)
        row(gifts.view!!, R.id.rvGifts, "Teapot").findViewById<View>(R.id.ivMenu).performClick()
        clickPopupItem(R.id.editGift)
        // The edit item opens the same AddGiftActivity that new gifts use, here filled with the
        // stored gift.
        val (intent, edit) = openForResult(AddGiftActivity::class.java)
        edit.findViewById<EditText>(R.id.etTitle).setText("Kettle")
        // The form's add button saves the edit of the existing gift, since one gift remains and
        // carries the new title.
        edit.findViewById<View>(R.id.tvAdd).performClick()
        waitFor("the gift edited") { edit.isFinishing }
        assertEquals("Kettle", me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.single().asJsonObject["title"].asString)
        shadowOf(screen).receiveResult(intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
        pastDebounce()
        row(gifts.view!!, R.id.rvGifts, "Kettle").findViewById<View>(R.id.ivMenu).performClick()
        clickPopupItem(R.id.removeGift)
        // The remove item asks for confirmation before the gift is removed.
        dialogOk()
        waitFor("the gift removed") { me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.size() == 0 }
        waitFor("the gift gone from the list") { !texts(gifts.view!!).contains("Kettle") }
    }

    @Test
    fun participantRemovesHisMoneyGift() {
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        val eventId = owner.call("event/create", "Title" to "Olga's trip", "EventDate" to "2030-06-01T12:00:00", "Type" to 1,
                "RecipientId" to owner.id, "MonetaryEventSettings.Summ" to 100, "IsDirectChipIn" to true, "PayPalAccount" to "olga@pay.test", "userId[0]" to me.id)
                .asJsonObject["id"].asInt
        me.call("event/join", "EventId" to eventId)
        // The money gift is stored over HTTP, so the list shows it on first load.
        me.call("Gifts/addDirectMoneyGift", "EventId" to eventId, "Amount" to 25)
        val gifts = tab<EventGiftsFragment>(openFromMyEvents("Olga's trip"))
        var remove: View? = null
        waitFor("my money gift") {
            // Only a visible remove icon is taken, so a hidden icon in another row is never
            // tapped.
            remove = views(gifts.view!!).firstOrNull { it.id == R.id.ivRemoveMoneyGift && it.visibility == View.VISIBLE }
            remove != null
        }
        remove!!.performClick()
        // The icon opens a popup, and its remove item asks for confirmation.
        clickPopupItem(R.id.removeGift)
        dialogOk()
        waitFor("the money gift removed") { me.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.size() == 0 }
    }

    @Test
    fun imageGreetingIsAddedAndThenEdited() {
        val (me, eventId) = ritasBirthday()
        val screen = openFromMyEvents("Rita's birthday")
        val greetings = tab<EventGreetingsFragment>(screen)
        greetings.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val (intent, add) = openForResult(GreetingActivity::class.java)
        add.findViewById<View>(R.id.fabAddFile).performClick()
        // Taps index 2 of the attach dialog; picked() then supplies a PNG as the picker's result.
        dialogItem(2)
        picked(add, png())
        add.findViewById<EditText>(R.id.etText).setText("Look at this")
        add.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the greeting added") { add.isFinishing }
        val stored = greetingsOf(me, eventId).single().asJsonObject
        assertEquals(0, stored["contentType"].asInt)
        assertFalse(stored["image"].isJsonNull)
        shadowOf(screen).receiveResult(intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle()
        pastDebounce()
        row(greetings.view!!, R.id.rvCongratulations, "Look at this").findViewById<View>(R.id.ivMenu).performClick()
        clickPopupItem(R.id.action_edit)
        // The edit item opens GreetingActivity again for the stored greeting.
        val edit = open(GreetingActivity::class.java)
        edit.findViewById<EditText>(R.id.etText).setText("Look at us")
        edit.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the greeting edited") { edit.isFinishing }
        val edited = greetingsOf(me, eventId).single().asJsonObject
        assertEquals("Look at us", edited["text"].asString)
        // Changing only the text leaves the stored image in place.
        assertFalse(edited["image"].isJsonNull)
    }

    /**
     * The owner invites the whole friends group from its own screen and then removes it; the
     * friend's invited flag follows both steps.
     */
    @Test
    fun ownerInvitesAndRemovesAGroupOfFriends() {
        val (me, eventId) = ritasBirthday()
        val tom = friend(me, "Tom")
        val participants = tab<EventParticipantsFragment>(openFromMyEvents("Rita's birthday"))
        participants.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val add = open(AddParticipantsActivity::class.java)
        // The friends group row is found by its localized title, and its title view opens the
        // group screen.
        row(add.window.decorView, R.id.rvUsers, app.getString(R.string.user_group_type_friends)).findViewById<View>(R.id.tvTitle).performClick()
        val group = open(AddParticipantByGroupTypeActivity::class.java)
        // The group screen's menu acts on every member at once; the friend's flag shows each step
        // took effect.
        shadowOf(group).clickMenuItem(R.id.action_add)
        waitFor("the group invited") { relation(tom, eventId)["invited"].asBoolean }
        shadowOf(group).clickMenuItem(R.id.action_remove)
        waitFor("the group's invitations removed") { !relation(tom, eventId)["invited"].asBoolean }
    }

    @Test
    fun ownerEditsARejectedEvent() {
        val (me, eventId) = ritasBirthday()
        // The backend marks the event rejected before the screen opens.
        backend.rejectEvent(eventId)
        val screen = openFromMyEvents("Rita's birthday")
        editTitle(screen, "Rita's birthday party")
        val stored = me.event(eventId)
        assertEquals("Rita's birthday party", stored["title"].asString)
        // After the edit of a rejected event is saved, the state reads 1, the same value a new
        // event has before any cancel or archive.
        assertEquals(1, stored["state"].asInt)
    }

    @Test
    fun userJoinsAnOpenEventFromTheFeed() {
        val me = Person(login = signIn("guest"))
        // The friendship makes the owner's events appear in the user's news feed.
        val owner = friend(me, "Olga")
        val eventId = owner.createEvent("Olga's party", recipient = owner.id)
        // The feed opens the event for a user who is neither invited nor a participant, so the
        // info tab offers join.
        tapAction(openFromFeed("Olga's party"), R.string.event_action_join)
        waitFor("joined") { relation(me, eventId)["participated"].asBoolean }
    }

    @Test
    fun userAsksToJoinAndWithdrawsTheRequest() {
        val me = Person(login = signIn("guest"))
        val owner = friend(me, "Olga")
        val eventId = owner.call("event/create", "Title" to "Olga's party", "EventDate" to "2030-06-01T12:00:00", "Type" to 2,
                "RecipientId" to owner.id, "IsRequiredInvitation" to true, "IsVisibleToEveryone" to true).asJsonObject["id"].asInt
        val screen = openFromFeed("Olga's party")
        tapAction(screen, R.string.event_action_join)
        waitFor("the request sent") { relation(me, eventId)["requested"].asBoolean }
        // The info tab's action button now reads withdraw; tapAction finds it by that text.
        tapAction(screen, R.string.event_action_withdraw)
        waitFor("the request withdrawn") { !relation(me, eventId)["requested"].asBoolean }
        assertFalse(relation(me, eventId)["participated"].asBoolean)
    }

    @Test
    fun invitedRecipientDeclines() {
        val me = Person(login = signIn("guest"))
        val owner = Person("Olga")
        // The signed-in user is the recipient, so the info tab offers the decline action.
        val eventId = owner.createEvent("A party for you", recipient = me.id)
        val screen = openFromMyEvents("A party for you")
        tapAction(screen, R.string.event_action_decline_ok)
        dialogInput("I am away")
        // The decline dialog's message is required; the invitation clears once it is sent.
        waitFor("the invitation declined") { !relation(me, eventId)["invited"].asBoolean }
        waitFor("the screen closed") { screen.isFinishing }
    }

    @Test
    fun recordedAudioGreetingIsAdded() {
        val (me, eventId) = ritasBirthday()
        // The permission is granted in advance, so recording does not stop at a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val greetings = tab<EventGreetingsFragment>(openFromMyEvents("Rita's birthday"))
        greetings.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val add = open(GreetingActivity::class.java)
        add.findViewById<View>(R.id.fabAddFile).performClick()
        dialogItem(0)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.vgRecordAudio).visibility)
        File(add.cacheDir, "greeting_audio.m4a").writeBytes(adts(215)) // what the microphone gives: 5 s of sound
        add.findViewById<View>(R.id.vgRecordAudio).performClick()
        add.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the greeting added") { add.isFinishing }
        val stored = greetingsOf(me, eventId).single().asJsonObject
        assertEquals(2, stored["contentType"].asInt)
        // 215 AAC frames of 1024 samples at 44.1 kHz last 220160 / 44100 ≈ 4.992 s, the stored
        // duration.
        assertEquals("00:00:04.992", stored["sound"].asJsonObject["duration"].asString)
    }

    @Test
    fun videoGreetingIsAdded() {
        val (me, eventId) = ritasBirthday()
        val greetings = tab<EventGreetingsFragment>(openFromMyEvents("Rita's birthday"))
        greetings.view!!.findViewById<View>(R.id.fabAdd).performClick()
        val add = open(GreetingActivity::class.java)
        add.findViewById<View>(R.id.fabAddFile).performClick()
        // Taps index 4 of the attach dialog; the picker's answer follows as a video.
        dialogItem(4)
        // type = 2 marks the picked file as a video, and the file holds an MP4 head of 3 s.
        picked(add, File.createTempFile("greeting", ".mp4").apply { writeBytes(mp4(seconds = 3)) }, type = 2)
        add.findViewById<EditText>(R.id.etText).setText("A song for you")
        add.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the greeting added") { add.isFinishing }
        val stored = greetingsOf(me, eventId).single().asJsonObject
        assertEquals(1, stored["contentType"].asInt)
        // 3 s from the uploaded head, stored as a time span: 00:00:03.000.
        assertEquals("00:00:03.000", stored["video"].asJsonObject["duration"].asString)
    }

    // ------------------------------------------------------------------ steps of this screen

    /** Opens the news feed of the main screen and taps the event [title] that a friend made. */
    private fun openFromFeed(title: String): EventActivity {
        val item = row(openMain().window.decorView, R.id.rvEvents, title)
        item.performClick()
        val screen = open(EventActivity::class.java)
        // The screen opens before its event loads. The pager's tabs appear only afterwards, and
        // every later step needs them.
        waitFor("the event's tabs") { screen.findViewById<ViewPager>(R.id.vpEvents).adapter!!.count > 0 }
        return screen
    }

    /** Taps the info tab's action button that reads [label], once it shows, and lets its debounce pass. */
    private fun tapAction(screen: EventActivity, label: Int) {
        var found: View? = null
        waitFor("the action '${app.getString(label)}'") {
            // The action is matched by its text on one of the two button slots and must be shown,
            // so a hidden button with the same text is passed over. The fragment's view is
            // null-checked because the tab may not have a view yet.
            found = tab<EventInfoFragment>(screen).view?.let { views(it) }?.filterIsInstance<TextView>()?.firstOrNull {
                it.isShown && it.text.toString() == app.getString(label) && (it.id == R.id.tvBtnLeft || it.id == R.id.tvBtnRight)
            }
            found != null
        }
        found!!.performClick()
        // Leaves the debounce window, so a second tapAction in the same test is not swallowed.
        pastDebounce()
    }

    /** A user who is friends with [me]: [me]'s news feed then shows the events this user makes. */
    private fun friend(me: Person, first: String): Person {
        // Both users add each other, so the friendship holds from either side.
        val p = Person(first)
        p.call("friends/add", "userId" to me.id)
        me.call("friends/add", "userId" to p.id)
        return p
    }

    /** Edits the event's title through the screen's edit action and hands the result back. */
    private fun editTitle(screen: EventActivity, title: String) {
        waitFor("edit offered") { screen.toolbar!!.menu.findItem(R.id.action_edit)?.isVisible == true }
        shadowOf(screen).clickMenuItem(R.id.action_edit)
        val (intent, edit) = openForResult(CreateEventActivity::class.java)
        // the form reloads the event, which tells it whether it was rejected
        val presenter = CreateEventActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(edit)
        val status = EventEditPresenter::class.java.getDeclaredField("status").apply { isAccessible = true }
        waitFor("the event reloaded") { status.get(presenter) != null }
        edit.findViewById<EditText>(R.id.etTitle).setText(title)
        // The form's action button saves; the form finishes once the event is stored.
        edit.findViewById<View>(R.id.vgAction).performClick()
        waitFor("the event saved") { edit.isFinishing }
        // The form's result goes back to the event screen, which then shows the new title.
        shadowOf(screen).receiveResult(intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
    }

    private fun dialogOk() {
        idle()
        // The support library's AlertDialog and the platform's are unrelated types, so each gets
        // its own cast before its OK button is tapped.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }


    /** Opens the events tab of the main screen and taps the event in "my events". */
    private fun openFromMyEvents(title: String, loaded: Boolean = true): EventActivity {
        val main = openMain()
        var items = emptyList<View>()
        // The bottom bar's item views are found by the suffix of their class name. They are polled
        // until the bar has inflated them.
        waitFor("the bottom bar") { items = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }; items.isNotEmpty() }
        // The item to tap is the one whose menu id is the events entry, so the order of the bar's
        // items does not matter.
        items[(items.indices).first { main.bottomBar.getMenuItemId(it) == R.id.nav_events }].performClick()
        idle()
        val item = row(main.window.decorView, R.id.rvEvents, title)
        // The info tab pulses its event-type icon without end; from here frames come only as the
        // clock moves (idleFor), as on a device, instead of all at once inside every idle().
        ShadowChoreographer.setPaused(true)
        item.performClick()
        val screen = open(EventActivity::class.java)
        // With loaded = false the screen is returned at once, for events whose tabs are never
        // built.
        if (loaded) waitFor("the event's tabs") { screen.findViewById<ViewPager>(R.id.vpEvents).adapter!!.count > 0 }
        return screen
    }

    /** Taps the event screen's tab that shows a page of this type and returns the page. */
    private inline fun <reified T> tab(screen: EventActivity): T {
        // The pager's adapter knows which index holds a page of class T.
        val adapter = screen.findViewById<ViewPager>(R.id.vpEvents).adapter as EventPagerAdapter
        val index = adapter.indexOfTab(T::class.java)
        // A negative index means this event's screen has no page of that class, which fails the
        // test with the class's name.
        check(index >= 0) { "no ${T::class.java.simpleName} tab" }
        // Selecting the tab shows its page; idle() lets the fragment attach before it is returned.
        screen.findViewById<TabLayout>(R.id.tabEvents).getTabAt(index)!!.select()
        idle()
        // getTab gives the page at that index, cast to T.
        return adapter.getTab(index) as T
    }

    /** The row of the list [listId] under [root] that shows [text], once it is there. */
    private fun row(root: View, listId: Int, text: String): View {
        // The list and the match live outside the poll, so a timeout's message can describe the
        // list as it was last seen.
        var found: View? = null
        var list: RecyclerView? = null
        try {
            waitFor("'$text' in the list") {
                list = views(root).filterIsInstance<RecyclerView>().firstOrNull { it.id == listId }
                // A child whose adapterPosition is NO_POSITION is a removed row still drawn, so it
                // never counts as a match.
                found = list?.let { l ->
                    (0 until l.childCount).map { l.getChildAt(it) }
                            .firstOrNull { texts(it).contains(text) && l.getChildViewHolder(it).adapterPosition != RecyclerView.NO_POSITION }
                }
                found != null
            }
        } catch (e: IllegalStateException) {
            // Adds the list's height, item count and shown texts to the timeout's message. A null
            // list means the list never appeared under root.
            throw IllegalStateException("${e.message} (list: ${list?.let { "${it.height}px, ${it.adapter?.itemCount} items, shows ${texts(it)}" }})")
        }
        return found!!
    }

    /** Builds the activity the app started as [cls]; also returns the intent, to hand its result back. */
    private fun <T : Activity> openForResult(cls: Class<T>): Pair<Intent, T> {
        // Screens.started gives the intent the app fired for cls.
        val intent = Screens.started(cls)
        // setup() takes the activity through create, start and resume, so its views are ready for
        // taps.
        return intent to Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun dialogInput(text: String) {
        idle()
        // The cast holds only for the support library's AlertDialog, and the input is looked up by
        // R.id.editText.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun dialogItem(position: Int) {
        idle()
        // Taps a position in the first ListView of the latest dialog. The id passed equals the
        // position, as an ArrayAdapter reports it.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().first().performItemClick(null, position, position.toLong())
        idle()
    }

    /** Taps the item [itemId] of the popup menu that the last tap opened. */
    private fun clickPopupItem(itemId: Int) {
        idle()
        // Popup menus open in windows of their own. So every window root is reached through
        // WindowManagerGlobal by reflection, rather than only the activity's decor view.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val names = global.javaClass.getMethod("getViewRootNames").invoke(global) as Array<String>
        val roots = names.map { global.javaClass.getMethod("getRootView", String::class.java).invoke(global, it) as View }
        // Lists are searched from the last root backwards. The first list whose adapter holds a
        // MenuItem with itemId is tapped, and lists without an adapter are skipped.
        for (list in roots.flatMap { views(it) }.filterIsInstance<ListView>().reversed()) {
            val adapter = list.adapter ?: continue
            val position = (0 until adapter.count).firstOrNull { (adapter.getItem(it) as? MenuItem)?.itemId == itemId } ?: continue
            list.performItemClick(null, position, adapter.getItemId(position))
            idle()
            return
        }
        // No list holds the item, so the listener of the latest PopupMenu that Robolectric
        // recorded is called with the item directly. With no popup at all, the test fails naming
        // the item.
        val popup = ShadowPopupMenu.getLatestPopupMenu() ?: error("no popup menu with item $itemId")
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idle()
    }

    /** The app's user organises "Rita's birthday" for Rita and invites [invited]: the user, over HTTP, and the event's id. */
    private fun ritasBirthday(vararg invited: Person): Pair<Person, Int> {
        // A fresh recipient is created on every call, so the recipient is never the app's user.
        val me = Person(login = signIn("owner"))
        return me to me.createEvent("Rita's birthday", recipient = Person("Rita").id, *invited.map { it.id }.toIntArray())
    }

    /** An event owned by the app's user, with Anna taking part: the chat's people. */
    private fun chatEvent(): Triple<Person, Person, Int> {
        // The second user is invited and then joins, so both are participants who can write in the
        // chat.
        val anna = Person("Anna")
        val (me, eventId) = ritasBirthday(anna)
        anna.call("event/join", "EventId" to eventId)
        return Triple(me, anna, eventId)
    }

    /**
     * single() fails unless exactly one gift of the event has this id.
     */
    private fun gift(who: Person, eventId: Int, giftId: Int): JsonObject =
            who.call("Gifts/GetAll", "EventId" to eventId).asJsonArray.map { it.asJsonObject }.single { it["id"].asInt == giftId }

    private fun greetingsOf(who: Person, eventId: Int) = who.call("Greetings/GetAll", "EventId" to eventId).asJsonArray

    /**
     * Reads the texts of up to 50 messages of the event's chat.
     */
    private fun messagesOf(who: Person, eventId: Int) =
            who.call("chat/getPage", "eventId" to eventId, "count" to 50).asJsonArray.map { it.asJsonObject["messageText"].asString }

    /**
     * userRelation holds the caller's flags for the event; the tests read invited, requested and
     * participated from it.
     */
    private fun relation(who: Person, eventId: Int): JsonObject = who.event(eventId)["userRelation"].asJsonObject

    /** An AAC (ADTS) stream of [frames] silent frames at 44.1 kHz. */
    private fun adts(frames: Int): ByteArray = ByteArray(frames * 7) { i ->
        when (i % 7) { 0 -> 0xFF; 1 -> 0xF1; 2 -> 0x50; 3 -> 0x80; 4 -> 0x00; 5 -> 0xFF; else -> 0xFC }.toByte()
    }

    /** Hands [host] what the picker it started gives back: [file], a photo (type 1) or a video (type 2). */
    private fun picked(host: Activity, file: File, type: Int = 1) {
        // The result is delivered as if it answered the EmptyPhotoActivity the host started. The
        // file goes in as a one-element list of file URIs, with its kind under the type extra.
        shadowOf(host).receiveResult(Screens.started(EmptyPhotoActivity::class.java), Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra("com.gifteka.EXTRA_RESULT_FILE_URI", arrayListOf(Uri.fromFile(file)))
                .putExtra("com.gifteka.EXTRA_RESULT_TYPE", type))
    }

    /**
     * A 4×4 ARGB bitmap compressed to PNG in a temporary file, so the upload carries real image
     * bytes.
     */
    private fun png() = File.createTempFile("photo", ".png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The head of an MP4 file whose movie header (mvhd) gives it [seconds] of length. */
    private fun mp4(seconds: Int): ByteArray {
        // The layout follows the MP4 mvhd box: size, type, then zeros for version and flags,
        // creation time and modification time, then a timescale of 1000 units a second and the
        // duration in those units. 90 seconds gives 90000.
        val box = java.nio.ByteBuffer.allocate(108).putInt(108).put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000)
        // Bytes not written stay zero, so the box fills the 108 bytes its size field claims.
        return box.array()
    }

    // ------------------------------------------------------------------ other people, over HTTP

    private fun Person.event(id: Int): JsonObject = call("event/get", "EventId" to id).asJsonObject

    /** Creates a gift event owned by this person, with the given users invited. */
    private fun Person.createEvent(title: String, recipient: Int, vararg invited: Int, type: Int = 2): Int {
        // A fixed event date and visibility to everyone. Invited ids become indexed fields in
        // order, so two invitees give userId[0] and userId[1], and none gives no such field.
        val fields = arrayOf("Title" to title, "EventDate" to "2030-06-01T12:00:00", "Type" to type,
                "RecipientId" to recipient, "IsVisibleToEveryone" to true) +
                invited.mapIndexed { i, id -> "userId[$i]" to id }
        // The answer's id is the new event's id, which the tests use to read the event back.
        return call("event/create", *fields).asJsonObject["id"].asInt
    }
}
