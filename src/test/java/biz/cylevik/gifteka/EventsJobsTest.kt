/*
 * Drives the events part of the app end to end under Robolectric: each test seeds users,
 * friendships, events or drafts by calling the test backend as a Person, opens screens with the
 * shared Screens helpers, taps views as a user would, and then checks both what the lists show and
 * what the backend returns. The private steps at the end chain the creation stages (type, details,
 * gifts, participants), hand each finished child screen's result back to the screen that started
 * it, and find list rows by scrolling the RecyclerView through every adapter position. Every
 * asynchronous answer is awaited with waitFor, and pastDebounce comes before taps that follow
 * closely on earlier ones.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
import biz.cylevik.gifteka.Screens.click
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
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity
import biz.cylevik.gifteka.ui.events.create.stage1.recipient.SelectEventRecipientActivity
import biz.cylevik.gifteka.models.GroupType
import biz.cylevik.gifteka.ui.events.create.stage1.recipient.SelectEventRecipientFromFBActivity
import biz.cylevik.gifteka.ui.events.create.stage2.AddParticipantsActivity
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity
import biz.cylevik.gifteka.ui.events.create.stage2.bygroup.AddParticipantByGroupTypeActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import biz.cylevik.gifteka.ui.events.create.stage3.CreateEventAddGiftsActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.add.AddGiftActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.gifteka.R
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
import org.robolectric.shadows.ShadowToast
import unnamed.BadgeEventInvitesCache
import unnamed.CalendarFragment
import unnamed.DraftEventsFragment
import unnamed.EventInvitesFragment
import unnamed.EventsFragment
import java.time.LocalDate
import java.util.Date

/** Events lists, calendar, creating an event in its stages and drafts, run through the app against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class EventsJobsTest {
    private val backend = TestBackend.backend
    /**
     * Read once per test instance; JUnit builds a new instance for each test method, so each test
     * reads the date afresh and uses it as the start day of its calendar queries and in its date
     * checks.
     */
    private val today = LocalDate.now()

    @Test
    fun eventListsLoadSearchAndAnInviteIsAcceptedAndAnotherDeclined() {
        // me is the account signIn logged the app into; its id is the one the invitations below
        // name, and me.call reads the backend's view of that account.
        val me = Person(login = signIn("t8"))
        val ann = Person("Ann", "Test")
        // Two invitations to the same user, so one row can be accepted and the other declined
        // within the same list.
        val party = ann.createEvent("Garden party", me.id)
        val picnic = ann.createEvent("Beach picnic", me.id)
        val events = eventsTab(openMain())
        // Tab index 2 is the invitations page; the badge test at the end likewise expects only the
        // third tab's badge to show for an invite.
        selectTab(events, 2)
        val invites = page<EventInvitesFragment>(events)
        val list = invites.view!!.findViewById<RecyclerView>(R.id.rvEvents)
        // Both rows must be loaded before tapping, since row() fails with a null assertion when no
        // row shows the text.
        waitFor("both invites") { shows(list, "Garden party") && shows(list, "Beach picnic") }
        row(list, "Garden party").findViewById<Button>(R.id.btnAccept).performClick()
        row(list, "Beach picnic").findViewById<Button>(R.id.btnReject).performClick()
        // Each row leaves the list once its answer has come back, and both must be gone before the
        // backend is checked.
        waitFor("the answered invites to leave the list") { !shows(list, "Garden party") && !shows(list, "Beach picnic") }
        // Accepting makes the user a participant of the first event, declining leaves them out of
        // the second, and afterwards the invitation inbox holds nothing.
        assertTrue(me.id in ann.ids("event/Participants", "EventId" to party))
        assertFalse(me.id in ann.ids("event/Participants", "EventId" to picnic))
        assertEquals(0, me.call("event/InviteInboxList").asJsonArray.size())

        selectTab(events, 0)
        // The my-events page is looked up by its class's simple name given as a string, since
        // page() otherwise takes the name from the type argument.
        val myList = page<Fragment>(events, "RealEventsListFragment").view!!.findViewById<RecyclerView>(R.id.rvEvents)
        search(events, "Garden")
        waitFor("the joined event found in my events") { shows(myList, "Garden party") }
        // The declined event must not appear among my events even though the search is what
        // filters the list here.
        assertFalse(shows(myList, "Beach picnic"))
        openFrom(myList, "Garden party")
    }

    @Test
    fun calendarShowsTodaysEventAndANoteIsAddedThenDeleted() {
        val me = Person(login = signIn("t8"))
        // createEvent dates the event at the start of today, so it falls on the calendar's current
        // day.
        Person("Ann", "Test").createEvent("Tea today", me.id)
        val main = eventsTab(openMain()).activity as MainActivity
        // The calendar replaces the events tab in the main frame container, which is where it is
        // fetched from next.
        shadowOf(main).clickMenuItem(R.id.action_calendar)
        idle()
        val calendar = main.supportFragmentManager.findFragmentById(R.id.frameContainer) as CalendarFragment
        val items = calendar.view!!.findViewById<RecyclerView>(R.id.rvItems)
        waitFor("today's event") { shows(items, "Tea today") }
        // getEvents(Date()) asks the calendar widget for its events on the current day; a
        // non-empty answer means today is marked.
        assertTrue(calendar.view!!.findViewById<CompactCalendarView>(R.id.calendarView).getEvents(Date()).isNotEmpty())

        // The add action on the calendar opens the text input dialog that enterText fills and
        // confirms.
        shadowOf(main).clickMenuItem(R.id.action_add)
        idle()
        enterText(calendar, "Buy flowers")
        waitFor("the note in the list") { shows(items, "Buy flowers") }
        // calendar/events for today returns events and notes together; entries whose note field is
        // not JSON null are notes, and exactly one must be there.
        assertEquals(1, me.call("calendar/events", "start" to today.toString()).asJsonArray.count { !it.asJsonObject["note"].isJsonNull })
        row(items, "Buy flowers").findViewById<View>(R.id.deleteContainer).performClick()
        waitFor("the note to leave the list") { !shows(items, "Buy flowers") }
        // After the deletion every entry for today has a null note, while the event created above
        // can still be listed.
        assertTrue(me.call("calendar/events", "start" to today.toString()).asJsonArray.all { it.asJsonObject["note"].isJsonNull })
    }

    @Test
    fun eventIsCreatedInStagesSavedAsDraftLaunchedAndOpens() {
        val me = Person(login = signIn("t8"))
        val ann = Person("Ann", "Test")
        val bob = Person("Bob", "Test")
        // Both users become friends, so both appear in the recipient picker and in the
        // participants stage.
        me.befriend(ann)
        me.befriend(bob)
        val events = eventsTab(openMain())
        events.view!!.findViewById<View>(R.id.fabAdd).performClick()
        // The gift type is chosen on the type screen, which leads to the details screen opened
        // next.
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeGift)
        val details = open(CreateEventActivity::class.java)

        click(details, R.id.vgRecipient)
        val recipients = open(SelectEventRecipientActivity::class.java)
        val users = recipients.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("the friends to choose from") { shows(users, "Ann Test") }
        // Tapping a friend finishes the picker at once; returnResult then feeds its result into
        // the details screen, which fills tvRecipient.
        row(users, "Ann Test").performClick()
        assertTrue(recipients.isFinishing)
        returnResult(recipients, details)
        assertEquals("Ann Test", details.findViewById<TextView>(R.id.tvRecipient).text.toString())
        type(details, R.id.etTitle, "Ann's birthday")
        click(details, R.id.vgDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog months count from zero, so (next year, 4, 20) is 20 May; the draft
            // date checked below must therefore start with next year followed by -05-20.
            updateDate(today.year + 1, 4, 20)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // Saving the details is what creates the draft on the backend and leads to the gifts
        // stage.
        click(details, R.id.vgAction)

        val gifts = open(CreateEventAddGiftsActivity::class.java)
        // single() fails if the save made no draft or more than one.
        val draft = me.call("DraftEvent/GetList").asJsonArray.single().asJsonObject
        assertEquals("Ann's birthday", draft["title"].asString)
        assertTrue(draft["eventDate"].asString.startsWith("${today.year + 1}-05-20"))
        assertEquals(ann.id, draft["recipient"].asJsonObject["id"].asInt)
        addGift(gifts, "Scarf")
        assertTrue(shows(gifts.findViewById(R.id.rvGifts), "Scarf"))
        click(gifts, R.id.vgNext)

        val participants = open(AddParticipantsActivity::class.java)
        val people = participants.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("Bob among the friends to invite") { shows(people, "Bob Test") }
        // The tap goes to vgCheckBox rather than the row itself; the invite is then made on the
        // draft on the backend, before any launch.
        row(people, "Bob Test").findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("Bob invited to the draft") { me.ids("DraftInvites/GetList", "DraftEventId" to draft["id"].asInt).contains(bob.id) }
        click(participants, R.id.vgFinish)
        // The participants screen finishing is what the test takes as the draft having been
        // launched.
        waitFor("the draft launched") { participants.isFinishing }

        // The launched event keeps the draft's title, the invited friend gets exactly one inbox
        // entry, and the gift added at the gifts stage is the event's only gift.
        val event = me.call("event/MyEvents").asJsonArray.single().asJsonObject
        assertEquals("Ann's birthday", event["title"].asString)
        assertEquals(1, bob.call("event/InviteInboxList").asJsonArray.size())
        assertEquals(listOf("Scarf"), me.call("Gifts/GetAll", "EventId" to event["id"].asInt).asJsonArray.map { it.asJsonObject["title"].asString })
        val mine = page<Fragment>(events, "RealEventsListFragment")
        val myList = mine.view!!.findViewById<RecyclerView>(R.id.rvEvents)
        waitFor("the new event in my events") { shows(myList, "Ann's birthday") }
        openFrom(myList, "Ann's birthday")
    }

    @Test
    fun draftIsEditedAndAnotherRemoved() {
        val me = Person(login = signIn("t8"))
        // Two drafts made straight on the backend with Type 2, so the drafts tab has two rows to
        // work on; each call returns the new draft's id.
        val picnic = me.call("DraftEvent/create", "Title" to "Picnic", "Type" to 2).asJsonObject["id"].asInt
        val old = me.call("DraftEvent/create", "Title" to "Old plan", "Type" to 2).asJsonObject["id"].asInt
        val events = eventsTab(openMain())
        // Tab index 1 is the drafts page.
        selectTab(events, 1)
        val drafts = page<DraftEventsFragment>(events)
        val list = drafts.view!!.findViewById<RecyclerView>(R.id.rvEvents)
        waitFor("both drafts") { shows(list, "Picnic") && shows(list, "Old plan") }

        row(list, "Picnic").performClick()
        // A draft opens in the same EventActivity as an event, through openEvent, which pauses
        // frame callbacks first.
        val draft = openEvent()
        // The edit item appears only once the menu is built for the loaded draft; idle() inside
        // the condition lets queued work run between checks.
        waitFor("the draft's menu") { idle(); shadowOf(draft).optionsMenu?.findItem(R.id.action_edit)?.isVisible == true }
        shadowOf(draft).clickMenuItem(R.id.action_edit)
        val edit = open(CreateEventActivity::class.java)
        assertEquals("Picnic", edit.findViewById<EditText>(R.id.etTitle).text.toString())
        type(edit, R.id.etTitle, "Picnic by the lake")
        click(edit, R.id.vgAction)
        waitFor("the edit saved") { edit.isFinishing }
        // The edit screen's result is handed back to the draft screen, which must then show the
        // new title.
        returnResult(edit, draft)
        waitFor("the new title on the draft") { draft.title == "Picnic by the lake" }
        assertEquals("Picnic by the lake", me.call("DraftEvent/Get", "Id" to picnic).asJsonObject["title"].asString)

        // Lets the debounce pass after the previous row tap before another row in the same list is
        // tapped.
        pastDebounce()
        row(list, "Old plan").performClick()
        val removed = openEvent()
        waitFor("the draft's menu") { idle(); shadowOf(removed).optionsMenu?.findItem(R.id.action_delete)?.isVisible == true }
        shadowOf(removed).clickMenuItem(R.id.action_delete)
        waitFor("the draft screen closed") { removed.isFinishing }
        // Only the edited draft is left on the backend after the delete.
        assertEquals(listOf(picnic), me.call("DraftEvent/GetList").asJsonArray.map { it.asJsonObject["id"].asInt })
        waitFor("the removed draft to leave the list") { !shows(list, "Old plan") }
    }

    @Test
    fun emptyTitleOrNoteIsRefusedAndASearchWithoutMatchSaysSo() {
        val me = Person(login = signIn("t8"))
        val events = eventsTab(openMain())
        events.view!!.findViewById<View>(R.id.fabAdd).performClick()
        // The congratulation type is chosen this time, for which the chip-in block must stay
        // hidden.
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeCongratulation)
        val details = open(CreateEventActivity::class.java)
        assertEquals(View.GONE, details.findViewById<View>(R.id.vgChipIn).visibility)
        // Two spaces: the title check counts a blank-only title as empty.
        type(details, R.id.etTitle, "  ")
        click(details, R.id.vgAction)
        idle()
        // The refusal shows as the title field's error, and no draft reaches the backend.
        assertEquals(details.getString(R.string.event_create_no_title_error), details.findViewById<TextInputLayout>(R.id.tilTitle).error)
        assertEquals(0, me.call("DraftEvent/GetList").asJsonArray.size())

        val mine = page<Fragment>(events, "RealEventsListFragment")
        // The empty state counts as shown when the parent of the page view has some text and
        // btnCreateEvent is visible.
        waitFor("the empty state of my events") { texts(mine.view!!.parent as View).isNotEmpty() && views(mine.view!!).any { it.id == R.id.btnCreateEvent && it.isShown } }
        search(events, "nothing like this")
        // A query matching nothing makes the page show the search-empty string.
        waitFor("the not-found state") { texts(mine.view!!).contains(app.getString(R.string.events_search_empty)) }

        val main = events.activity as MainActivity
        shadowOf(main).clickMenuItem(R.id.action_calendar)
        idle()
        val calendar = main.supportFragmentManager.findFragmentById(R.id.frameContainer) as CalendarFragment
        shadowOf(main).clickMenuItem(R.id.action_add)
        idle()
        // A single space as a note is refused with a toast, and nothing is stored for today.
        enterText(calendar, " ")
        assertEquals(app.getString(R.string.events_calendar_note_add_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(me.call("calendar/events", "start" to today.toString()).asJsonArray.isEmpty)
    }

    @Test
    fun participantsAreAddedByGroupAtTheParticipantsStage() {
        val me = Person(login = signIn("t8"))
        val ann = Person("Ann", "Test")
        val bob = Person("Bob", "Test")
        me.befriend(ann)
        me.befriend(bob)
        // Only the first friend goes into the family group, so the second can show that adding by
        // group adds just the group's members.
        me.call("groups/assign", "friendId" to ann.id, "groupId" to GroupType.FAMILY.value)
        val events = eventsTab(openMain())
        events.view!!.findViewById<View>(R.id.fabAdd).performClick()
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeGift)
        val details = open(CreateEventActivity::class.java)
        type(details, R.id.etTitle, "Family dinner")
        click(details, R.id.vgDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        click(details, R.id.vgAction)
        // Skips the gifts stage without adding any gift.
        click(open(CreateEventAddGiftsActivity::class.java), R.id.vgNext)
        val draft = me.call("DraftEvent/GetList").asJsonArray.single().asJsonObject["id"].asInt

        val participants = open(AddParticipantsActivity::class.java)
        val people = participants.findViewById<RecyclerView>(R.id.rvUsers)
        val family = app.getString(R.string.user_group_type_family)
        // The family group appears as a row of the participants list, titled with the group name
        // string.
        waitFor("the family group") { shows(people, family) }
        pastDebounce()
        // The tap goes to the row's tvTitle view to open the screen for that group.
        row(people, family).findViewById<View>(R.id.tvTitle).performClick()
        val group = open(AddParticipantByGroupTypeActivity::class.java)
        val members = group.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("Ann in the family") { shows(members, "Ann Test") }
        assertFalse(shows(members, "Bob Test"))
        // The add action invites every listed member of the group to the draft at once.
        shadowOf(group).clickMenuItem(R.id.action_add)
        waitFor("the family invited to the draft") { me.ids("DraftInvites/GetList", "DraftEventId" to draft).contains(ann.id) }
        assertFalse(bob.id in me.ids("DraftInvites/GetList", "DraftEventId" to draft))
        // The member's checkbox turns ticked once the invitation has been answered.
        waitFor("the screen told of it") { row(members, "Ann Test").findViewById<CheckBox>(R.id.checkbox).isChecked }
        group.onBackPressed()
        // Going back must leave RESULT_OK as the group screen's result code.
        assertEquals(Activity.RESULT_OK, shadowOf(group).resultCode)
    }

    @Test
    fun friendsEventIsListedOnTheirProfileAndOpens() {
        val me = Person(login = signIn("t8"))
        val ann = Person("Ann", "Test")
        me.befriend(ann)
        ann.createEvent("Ann's housewarming", me.id)
        val main = openMain()
        pastDebounce()
        // The contacts item of the bottom bar is clicked, and the contacts fragment then sits in
        // the main frame container.
        click(main, R.id.nav_contacts)
        idle()
        val contacts = main.supportFragmentManager.findFragmentById(R.id.frameContainer)!!
        waitFor("Ann among the contacts") { views(contacts.view!!).any { it is TextView && it.isShown && it.text.toString() == "Ann Test" } }
        // Climbs from the matched TextView up to the list's direct child, the row that holds
        // userContainer.
        var v = views(contacts.view!!).first { it is TextView && it.isShown && it.text.toString() == "Ann Test" }
        while (v.parent !is RecyclerView) v = v.parent as View
        v.findViewById<View>(R.id.userContainer).performClick()
        val profile = open(OtherUserProfileActivity::class.java)
        idle()
        // The profile screen carries its own events list fragment, found by simple name among its
        // fragments.
        val list = profile.supportFragmentManager.fragments.first { it.javaClass.simpleName == "RealEventsListFragment" }
                .view!!.findViewById<RecyclerView>(R.id.rvEvents)
        waitFor("Ann's event on her events page") { shows(list, "Ann's housewarming") }
        pastDebounce()
        openFrom(list, "Ann's housewarming")
    }

    @Test
    fun recipientAndParticipantsArePickedFromFacebook() {
        val me = Person(login = signIn("t8"))
        // Both users sign up through Facebook; only their ids are kept, to compare with the
        // recipient and the invites.
        val fay = facebookUser("Fay")
        val gus = facebookUser("Gus")
        // Sets a current Facebook access token carrying public_profile and user_friends before any
        // Facebook screen opens.
        AccessToken.setCurrentAccessToken(AccessToken("token-fb-me", FacebookSdk.getApplicationId(), "fb-me",
                listOf("public_profile", "user_friends"), null, null, null, null, null))
        val events = eventsTab(openMain())
        events.view!!.findViewById<View>(R.id.fabAdd).performClick()
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeGift)
        val details = open(CreateEventActivity::class.java)
        click(details, R.id.vgRecipient)
        val recipients = open(SelectEventRecipientActivity::class.java)
        val findInFb = app.getString(R.string.contacts_add_friend_find_in_fb)
        waitFor("the Facebook button") { shows(recipients.findViewById(R.id.rvUsers), findInFb) }
        // The find-in-Facebook entry is a row of the same users list; its tvText view takes the
        // tap.
        row(recipients.findViewById(R.id.rvUsers), findInFb).findViewById<View>(R.id.tvText).performClick()
        val fb = open(SelectEventRecipientFromFBActivity::class.java)
        val fbUsers = fb.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("Fay among the Facebook friends") { shows(fbUsers, "Fay Test") }
        row(fbUsers, "Fay Test").performClick()
        assertTrue(fb.isFinishing)
        // Two results are chained: the Facebook picker answers the recipient picker, which then
        // finishes and answers the details screen.
        returnResult(fb, recipients)
        assertTrue(recipients.isFinishing)
        returnResult(recipients, details)
        assertEquals("Fay Test", details.findViewById<TextView>(R.id.tvRecipient).text.toString())
        type(details, R.id.etTitle, "Fay's party")
        click(details, R.id.vgDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        click(details, R.id.vgAction)
        click(open(CreateEventAddGiftsActivity::class.java), R.id.vgNext)
        val draft = me.call("DraftEvent/GetList").asJsonArray.single().asJsonObject
        // The draft's recipient is the user found through Facebook, compared by id.
        assertEquals(fay, draft["recipient"].asJsonObject["id"].asInt)

        val participants = open(AddParticipantsActivity::class.java)
        val people = participants.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("the Facebook button") { shows(people, findInFb) }
        pastDebounce()
        // The same find-in-Facebook row at the participants stage opens the Facebook add screen
        // instead of a recipient picker.
        row(people, findInFb).findViewById<View>(R.id.tvText).performClick()
        val fbAdd = open(AddFacebookUsersActivity::class.java)
        val list = fbAdd.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("Gus among the Facebook friends") { shows(list, "Gus Test") }
        row(list, "Gus Test").performClick()
        waitFor("Gus invited to the draft") { me.ids("DraftInvites/GetList", "DraftEventId" to draft["id"].asInt).contains(gus) }
    }

    @Test
    fun detailsStageLeftWhileTheEventIsSavedOpensNoNextStage() {
        signIn("t8")
        eventsTab(openMain()).view!!.findViewById<View>(R.id.fabAdd).performClick()
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeGift)
        // Built through its own controller from the intent the type screen started, so the test
        // can take the screen through pause, stop and destroy.
        val controller = Robolectric.buildActivity(CreateEventActivity::class.java, started(CreateEventActivity::class.java)).setup()
        val details = controller.get()
        type(details, R.id.etTitle, "Tea party")
        click(details, R.id.vgDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        click(details, R.id.vgAction)
        // The screen is torn down right after the save tap, while the backend call can still be
        // running.
        controller.pause().stop().destroy()
        repeat(40) { idle(); Thread.sleep(50) } // time for the backend's answer
        // generateSequence drains the started activities until nextStartedActivity returns null;
        // none of them may be the gifts stage.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == CreateEventAddGiftsActivity::class.java.name })
    }

    @Test
    fun giftRemovedAtTheGiftsStageIsNotInTheLaunchedEvent() {
        val me = Person(login = signIn("t8"))
        val gifts = giftsStage(eventsTab(openMain()), "Tea party")
        addGift(gifts, "Scarf")
        val list = gifts.findViewById<RecyclerView>(R.id.rvGifts)
        // The gift is removed at the gifts stage through its row's deleteContainer, before the
        // stage is left.
        row(list, "Scarf").findViewById<View>(R.id.deleteContainer).performClick()
        waitFor("the gift to leave the list") { !shows(list, "Scarf") }
        click(gifts, R.id.vgNext)
        val participants = open(AddParticipantsActivity::class.java)
        click(participants, R.id.vgFinish)
        waitFor("the draft launched") { participants.isFinishing }
        val event = me.call("event/MyEvents").asJsonArray.single().asJsonObject["id"].asInt
        // The launched event must carry no gifts at all.
        assertEquals(0, me.call("Gifts/GetAll", "EventId" to event).asJsonArray.size())
    }

    @Test
    fun friendTickedThenUntickedAtTheParticipantsStageIsInvitedThenNot() {
        val me = Person(login = signIn("t8"))
        val bob = Person("Bob", "Test")
        me.befriend(bob)
        click(giftsStage(eventsTab(openMain()), "Tea party"), R.id.vgNext)
        val draft = me.call("DraftEvent/GetList").asJsonArray.single().asJsonObject["id"].asInt
        val people = open(AddParticipantsActivity::class.java).findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("Bob among the friends to invite") { shows(people, "Bob Test") }
        // The first tap on the row's checkbox area invites the friend to the draft.
        row(people, "Bob Test").findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("Bob invited to the draft") { bob.id in me.ids("DraftInvites/GetList", "DraftEventId" to draft) }
        pastDebounce()
        // The second tap on the same area, after the debounce, withdraws the invitation.
        row(people, "Bob Test").findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("Bob no longer invited") { bob.id !in me.ids("DraftInvites/GetList", "DraftEventId" to draft) }
        // The screen takes the answer: the row's box is back in place of its spinner, unticked.
        waitFor("the row unticked") { row(people, "Bob Test").findViewById<CheckBox>(R.id.checkbox).let { it.isShown && !it.isChecked } }
    }

    @Test
    fun invitationsBadgeShowsOnTheInvitationsTab() {
        val me = Person(login = signIn("t8"))
        Person("Ann", "Test").createEvent("Garden party", me.id)
        val main = openMain()
        // Waits on the invites cache, so the tab badges have had loaded invitations to reflect.
        waitFor("the invitations loaded") { BadgeEventInvitesCache.hasEventInvites() }
        // ivTab views come in tab order, one per tab of tabEvents.
        val badges = views(eventsTab(main).view!!.findViewById<TabLayout>(R.id.tabEvents)).filter { it.id == R.id.ivTab }
        // Only the third tab, the invitations tab, shows its badge.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), badges.map { it.visibility })
    }

    // ---------------------------------------------------------------- steps

    /** A user signed up through Facebook over HTTP, named [name] Test; returns their id. */
    private fun facebookUser(name: String): Int {
        // nanoTime makes each Facebook id distinct, so repeated sign-ups never share one.
        return Person(name, "Test", fbId = "fb-$name${System.nanoTime()}").id
    }

    /** Starts a new gift event [title] from the events tab, dated today, and goes on to its gifts stage. */
    private fun giftsStage(events: EventsFragment, title: String): CreateEventAddGiftsActivity {
        events.view!!.findViewById<View>(R.id.fabAdd).performClick()
        click(open(SelectEventTypeActivity::class.java), R.id.vgTypeGift)
        val details = open(CreateEventActivity::class.java)
        type(details, R.id.etTitle, title)
        click(details, R.id.vgDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        click(details, R.id.vgAction)
        return open(CreateEventAddGiftsActivity::class.java)
    }

    /** Adds the gift [title] at a new event's gifts stage through its add-gift screen. */
    private fun addGift(gifts: CreateEventAddGiftsActivity, title: String) {
        // The add-gift menu item opens the add-gift screen, whose result is handed back to the
        // gifts stage at the end.
        shadowOf(gifts).clickMenuItem(R.id.action_add_gift)
        val gift = open(AddGiftActivity::class.java)
        type(gift, R.id.etTitle, title)
        click(gift, R.id.tvAdd)
        waitFor("the gift saved") { gift.isFinishing }
        returnResult(gift, gifts)
    }

    /** Taps the event [title] in [list] and waits until its screen shows it. */
    private fun openFrom(list: RecyclerView, title: String) {
        // Uses the row found by find(), so a substring match opens the first row containing the
        // title.
        row(list, title).performClick()
        val event = openEvent()
        waitFor("the event's title") { event.title == title }
    }

    /** Opens the event screen; from then on frames run only as the test lets time pass, as its icon pulse restarts itself for ever. */
    private fun openEvent(): EventActivity {
        // The pause is set before open() builds the screen, so its first frames already wait on
        // the test.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        return open(EventActivity::class.java)
    }

    /** Hands the result that [from] set on finishing to [to], which started it for a result. */
    private fun returnResult(from: Activity, to: Activity) {
        // Takes the next pending request of the starter; the component check guards against
        // handing the result to some other screen's request.
        val request = shadowOf(to).nextStartedActivityForResult
        assertEquals(from.intent.component, request.intent.component)
        // Uses the request code the starter used, with the child's result code and result intent.
        shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    private fun eventsTab(main: MainActivity): EventsFragment {
        // pastDebounce comes first, as this is often the first tap after the main screen opens.
        pastDebounce()
        val items = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }
        // Bottom bar items are the views whose class name ends with ItemView; the index at which
        // getMenuItemId gives nav_events picks the one to tap.
        items[(items.indices).first { main.bottomBar.getMenuItemId(it) == R.id.nav_events }].performClick()
        idle()
        // The cast fails if the container holds some other fragment.
        return main.supportFragmentManager.findFragmentById(R.id.frameContainer) as EventsFragment
    }

    private fun selectTab(events: EventsFragment, index: Int) {
        val tabs = events.view!!.findViewById<TabLayout>(R.id.tabEvents)
        // TabView children are taken in order, so index 0, 1 and 2 pick the first, second and
        // third tab.
        views(tabs).filter { it.javaClass.simpleName == "TabView" }[index].performClick()
        idle()
    }

    /**
     * The name defaults to T's simple name; a name is passed for fragment classes not imported
     * here. first() throws if no child fragment matches.
     */
    private inline fun <reified T : Fragment> page(events: EventsFragment, name: String = T::class.java.simpleName): T =
            events.childFragmentManager.fragments.first { it.javaClass.simpleName == name } as T

    /** Types a query in the events screen's search view, as the user does, and lets its debounce pass. */
    private fun search(events: EventsFragment, query: String) {
        pastDebounce()
        val toolbar = events.view!!.findViewById<Toolbar>(R.id.toolbar)
        val search = toolbar.menu.findItem(R.id.action_search)
        // The search item is expanded before its SearchView takes a query; setQuery with true
        // submits it as well.
        search.expandActionView()
        (search.actionView as SearchView).setQuery(query, true)
        // Moves the main looper 800 ms ahead, so work delayed after the query can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800))
    }

    /** Types [text] in the text input dialog that [fragment] shows and taps OK. */
    private fun enterText(fragment: Fragment, text: String) {
        // The last DialogFragment among the fragment's children is taken as the input dialog;
        // android.R.id.button1 is the dialog's positive button.
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as Dialog
        dialog.findViewById<EditText>(R.id.editText).setText(text)
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        idle()
    }

    /** Whether a row of the list shows [text], scrolling through the list as the user does. */
    private fun shows(list: RecyclerView, text: String) = find(list, text) != null

    /**
     * Scrolls to each adapter position in turn and idles so that row gets bound, then looks for a
     * shown TextView containing the text; a match whose row has no adapter position is skipped.
     * Returns the first such row, or null when the adapter is missing, empty or nothing matches;
     * with 3 items it tries positions 0, 1 and 2 and stops at the first hit.
     */
    private fun find(list: RecyclerView, text: String): View? {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            idle()
            // contains makes this a substring match: searching "Picnic" also finds a row titled
            // "Picnic by the lake".
            views(list).filter { it is TextView && it.isShown && it.text.contains(text) }.map { row(list, it) }
                    .firstOrNull { list.getChildAdapterPosition(it) != RecyclerView.NO_POSITION }?.let { return it }
        }
        return null
    }

    /**
     * Fails with a null assertion when no row shows the text.
     */
    private fun row(list: RecyclerView, text: String): View = find(list, text)!!

    private fun row(list: RecyclerView, view: View): View {
        var v = view
        // Walks up from the view until its parent is the list itself; that view is the row.
        while (v.parent !== list) v = v.parent as View
        return v
    }

    /**
     * Maps a JSON array reply to the id field of each element.
     */
    private fun Person.ids(path: String, vararg form: Pair<String, Any?>) = call(path, *form).asJsonArray.map { it.asJsonObject["id"].asInt }

    /**
     * Creates an event visible to everyone, with Type 0, dated today at midnight UTC, inviting one
     * user by id through userId[0], and returns the new event's id.
     */
    private fun Person.createEvent(title: String, invited: Int) = call("event/create", "Title" to title, "Type" to 0,
            "EventDate" to "${LocalDate.now()}T00:00:00Z", "IsVisibleToEveryone" to true, "userId[0]" to invited)
            .asJsonObject["id"].asInt

    /**
     * Each side sends friends/add for the other, the other side first.
     */
    private fun Person.befriend(other: Person) {
        other.call("friends/add", "userId" to id)
        call("friends/add", "userId" to other.id)
    }
}
