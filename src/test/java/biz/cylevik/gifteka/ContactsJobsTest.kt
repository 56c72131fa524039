/*
 * Drives the contacts, friend request, profile, block and invite screens through their real
 * activities in Robolectric, with the test backend holding the data. Each test signs in and
 * creates other users through Person and its calls. It then opens screens with the Screens helpers
 * and taps views directly. Finally it checks both the screen and the signed-in user's relation,
 * read back from the backend through blocking RestApi calls. Shared helpers find list rows by
 * their shown text and climb to the RecyclerView child, and they read the profile's loading state
 * by reflection.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import biz.cylevik.gifteka.Screens.click
import biz.cylevik.gifteka.Screens.idle
import biz.cylevik.gifteka.Screens.open
import biz.cylevik.gifteka.Screens.openMain
import biz.cylevik.gifteka.Screens.pastDebounce
import biz.cylevik.gifteka.Screens.signIn
import biz.cylevik.gifteka.Screens.started
import biz.cylevik.gifteka.Screens.type
import biz.cylevik.gifteka.Screens.views
import biz.cylevik.gifteka.Screens.waitFor
import biz.cylevik.gifteka.data.network.RelationResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.FriendsService
import biz.cylevik.gifteka.data.network.services.GroupsService
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.contacts.add.AddFriendsActivity
import biz.cylevik.gifteka.ui.events.create.stage2.facebook.AddFacebookUsersActivity
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.invite.InviteActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import biz.cylevik.gifteka.ui.profile.other.memorabledate.ShowMemorableDateActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.gifteka.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AuthManager
import unnamed.ContactsFragment
import unnamed.LoadMoreAdapter

/** Contacts, friends and other users, run through the app against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {
    /**
     * The same backend that AppStart uses. These tests also use it to ban users and events and to
     * look up user ids.
     */
    private val backend = TestBackend.backend

    /** Another user, signed up over HTTP, whose surname tells them apart from the users of earlier tests. */
    private fun person(first: String, last: String = "T${System.nanoTime() % 1_000_000}", fbId: String? = null) = Person(first, last, fbId)

    /**
     * Read again on every use; the !! fails until signIn has run.
     */
    private val me get() = AuthManager.getCurrentUser()!!.id

    /** The signed-in user's relation to [p] as the backend holds it. */
    private fun relation(p: Person): RelationResponse =
            RestApi.createService(UserService::class.java).getUser(p.id).toBlocking().value().result.relation!!

    /** Signs in; Ann and Bob then ask the user to be friends. */
    private fun annAndBobAsk(): Pair<Person, Person> {
        signIn("me")
        val (ann, bob) = person("Ann") to person("Bob")
        ann.call("friends/add", "userId" to me)
        bob.call("friends/add", "userId" to me)
        return ann to bob
    }

    /** [p] asks, and the signed-in user accepts; then the friend is put in [group]. */
    private fun befriend(p: Person, group: Int = 1) {
        // Because p has already asked, the add below accepts the request. Without a prior request
        // it would leave an outgoing request, as outgoingRequestIsWithdrawnFromTheProfile shows.
        p.call("friends/add", "userId" to me)
        RestApi.createService(FriendsService::class.java).add(p.id).toBlocking().value()
        // Runs after the accept, so the group is set on an existing friend.
        RestApi.createService(GroupsService::class.java).changeContactGroup(p.id, group).toBlocking().value()
    }

    private fun contacts(main: MainActivity): ContactsFragment {
        click(main, R.id.nav_contacts)
        // Lets the fragment transaction finish before frameContainer is looked up.
        idle()
        // Fails with a cast error if a different fragment fills frameContainer.
        return main.supportFragmentManager.findFragmentById(R.id.frameContainer) as ContactsFragment
    }

    /**
     * EditText is excluded so a search field's own query never counts as a match. The text must
     * match in full, and the view and all its ancestors must be visible.
     */
    private fun shownText(root: View, text: String) =
            views(root).firstOrNull { it is TextView && it !is android.widget.EditText && it.text.toString() == text && it.isShown }

    /** The list row (a child of a RecyclerView) that shows [text], once it is there. */
    private fun row(root: View, text: String): View {
        waitFor("a row with $text") { shownText(root, text) != null }
        var v = shownText(root, text)!!
        // Climbs to the view whose parent is the RecyclerView. Text outside any RecyclerView makes
        // the cast fail at the top of the hierarchy.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Also true while the text exists but is hidden.
     */
    private fun rowIsGone(root: View, text: String) = shownText(root, text) == null

    /** Taps the row of [p] in the contacts list and opens their profile. */
    private fun profileFromContacts(main: MainActivity, p: Person): OtherUserProfileActivity {
        pastDebounce()
        val list = contacts(main).view!!
        row(list, p.name).findViewById<View>(R.id.userContainer).performClick()
        val profile = open(OtherUserProfileActivity::class.java)
        // Waits both for the options menu to hold the block item and for the loaded flag. A
        // missing item yields null, which counts as not ready yet.
        waitFor("${p.name}'s profile") { profile.toolbar!!.menu.findItem(R.id.action_black_list_add)?.let { profileLoaded(profile) } == true }
        return profile
    }

    /**
     * getDeclaredField sees only fields declared in OtherUserProfileActivity itself, and throws
     * NoSuchFieldException if userLoaded is missing.
     */
    private fun profileLoaded(profile: OtherUserProfileActivity) =
            profile.javaClass.getDeclaredField("userLoaded").apply { isAccessible = true }.getBoolean(profile)

    /** Chooses a visible item of the screen's options menu. */
    private fun choose(activity: BaseActivity, id: Int) {
        // Idling first lets the menu reflect the latest relation. The assertion fails instead of
        // triggering an item the user could not see.
        idle()
        val menu = activity.toolbar!!.menu
        assertTrue("menu item ${activity.resources.getResourceEntryName(id)} shown", menu.findItem(id).isVisible)
        menu.performIdentifierAction(id, 0)
        // Lets the work started by the menu action run before the caller checks anything.
        idle()
    }

    private fun latestAlert(): AlertDialog {
        // Accepts only a showing AppCompat AlertDialog; any other latest dialog keeps the wait
        // going.
        waitFor("a dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun search(activity: BaseActivity, query: String) {
        val item = activity.toolbar!!.menu.findItem(R.id.action_search)
        // The SearchView is used only after expanding the item. Passing true to setQuery also
        // submits the query.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, true)
    }

    @Test
    fun friendsAreListedWithTheirGroup() {
        signIn("me")
        val ann = person("Ann")
        val bob = person("Bob")
        // The test expects group 3 to show as Family and group 2 as Relatives.
        befriend(ann, 3)
        befriend(bob, 2)
        val list = contacts(openMain()).view!!
        assertEquals("Family", row(list, ann.name).findViewById<TextView>(R.id.tvGroup).text.toString())
        assertEquals("Relatives", row(list, bob.name).findViewById<TextView>(R.id.tvGroup).text.toString())
    }

    @Test
    fun contactIsMovedToAnotherGroupFromTheirProfile() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann, 1)
        val profile = profileFromContacts(openMain(), ann)
        // Group 1 shows as Friends before the move.
        assertEquals("Friends", profile.findViewById<TextView>(R.id.tvGroup).text.toString())
        click(profile, R.id.vgGroup)
        val dialog = latestAlert()
        // Picks list position 3, which is expected to become group 3, Family. The first wait
        // checks the backend and the second checks the screen.
        dialog.listView.performItemClick(null, 3, 3)
        waitFor("the group kept") { relation(ann).friendsGroupType == 3 }
        waitFor("the group shown") { profile.findViewById<TextView>(R.id.tvGroup).text.toString() == "Family" }
    }

    @Test
    fun friendIsRemovedFromTheContactsList() {
        signIn("me")
        val ann = person("Ann")
        val bob = person("Bob")
        befriend(ann)
        befriend(bob)
        val list = contacts(openMain()).view!!
        row(list, ann.name).findViewById<View>(R.id.ivDelete).performClick()
        // The backend is checked before the screen. Bob's row and friendship then confirm that
        // only Ann was removed.
        waitFor("the friendship ended") { !relation(ann).friend }
        waitFor("the row gone") { rowIsGone(list, ann.name) }
        row(list, bob.name)
        assertTrue(relation(bob).friend)
    }

    @Test
    fun incomingRequestsAreAcceptedAndDeclined() {
        val (ann, bob) = annAndBobAsk()
        val list = contacts(openMain()).view!!
        // Ticking Ann's request accepts it, and the accepted request leaves the list.
        row(list, ann.name).findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("Ann a friend") { relation(ann).friend }
        waitFor("Ann's request gone from the list") { rowIsGone(list, ann.name) }
        // The delete control declines Bob's request without making him a friend.
        row(list, bob.name).findViewById<View>(R.id.deleteContainer).performClick()
        waitFor("Bob's request dropped") { !relation(bob).incomingRequest }
        assertFalse(relation(bob).friend)
    }

    @Test
    fun moreRequestsRowOpensTheRequestsScreen() {
        signIn("me")
        // Four people ask, and the contacts list is expected to offer a row reading 1 more.
        val people = listOf("Ann", "Bob", "Cid", "Dan").map { person(it).apply { call("friends/add", "userId" to me) } }
        val main = openMain()
        row(contacts(main).view!!, "1 more").performClick()
        idle()
        val requests = main.supportFragmentManager.findFragmentById(R.id.frameContainer)!!.view!!
        // The requests screen is recognised by its toolbar title, and Ann, the first to ask, is
        // listed there.
        assertEquals(main.getString(R.string.contacts_my_requests_incoming), requests.findViewById<Toolbar>(R.id.toolbar).title.toString())
        row(requests, people[0].name)
    }

    @Test
    fun incomingRequestsAreAnsweredFromTheProfileMenu() {
        val (ann, bob) = annAndBobAsk()
        val list = contacts(openMain()).view!!
        // Tapping the name opens the requester's profile.
        row(list, ann.name).findViewById<View>(R.id.tvUserName).performClick()
        var profile = open(OtherUserProfileActivity::class.java)
        waitFor("Ann's profile") { profileLoaded(profile) }
        // While Ann's request is pending, the plain add item stays hidden and the menu offers
        // accept and reject.
        assertFalse(profile.toolbar!!.menu.findItem(R.id.action_friend_add).isVisible)
        choose(profile, R.id.action_friend_request_accept)
        waitFor("Ann a friend") { relation(ann).friend }
        // After acceptance, the group label switches to the ordinary group caption.
        waitFor("her group shown") { profile.findViewById<TextView>(R.id.tvGroupLabel).text.toString() == profile.getString(R.string.user_info_group) }
        // Closing Ann's profile returns to the contacts list, whose view is still held in list,
        // for the tap on Bob.
        profile.finish()
        row(list, bob.name).findViewById<View>(R.id.tvUserName).performClick()
        profile = open(OtherUserProfileActivity::class.java)
        waitFor("Bob's profile") { profileLoaded(profile) }
        choose(profile, R.id.action_friend_request_reject)
        waitFor("Bob's request dropped") { !relation(bob).incomingRequest }
        // A dropped request hides the whole group area.
        waitFor("the request no longer shown") { profile.findViewById<View>(R.id.vgGroup).visibility == View.GONE }
    }

    @Test
    fun outgoingRequestIsWithdrawnFromTheProfile() {
        signIn("me")
        val cat = person("Cat")
        // The signed-in user asks Cat without Cat asking first, which leaves an outgoing request.
        RestApi.createService(FriendsService::class.java).add(cat.id).toBlocking().value()
        val main = openMain()
        val list = contacts(main).view!!
        row(list, cat.name).findViewById<View>(R.id.tvUserName).performClick()
        val profile = open(OtherUserProfileActivity::class.java)
        waitFor("Cat's profile") { profileLoaded(profile) }
        // The profile labels the pending request as outgoing before it is withdrawn.
        assertEquals(profile.getString(R.string.user_info_group_outgoing), profile.findViewById<TextView>(R.id.tvGroupLabel).text.toString())
        choose(profile, R.id.action_friend_request_remove)
        waitFor("the request withdrawn") { !relation(cat).outgoingRequest }
        waitFor("the request no longer shown") { profile.findViewById<View>(R.id.vgGroup).visibility == View.GONE }
    }

    @Test
    fun friendIsFoundBySearchAndARequestSent_aSecondTapWithdrawsIt() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        val cat = person("Catherine", "Searched")
        val main = openMain()
        contacts(main)
        // Waits for the contacts list to show Ann before opening the add screen.
        row(main.window.decorView, ann.name)
        click(main, R.id.fabAdd)
        val add = open(AddFriendsActivity::class.java)
        search(add, "Catherine")
        // The query is only the first name; the row is matched by the full name.
        val found = row(add.window.decorView, cat.name)
        found.findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("the request sent") { relation(cat).outgoingRequest }
        // The row is looked up again on every check rather than reusing found.
        waitFor("the row checked") { row(add.window.decorView, cat.name).findViewById<CheckBox>(R.id.checkbox).isChecked }
        pastDebounce()
        row(add.window.decorView, cat.name).findViewById<View>(R.id.vgCheckBox).performClick()
        waitFor("the request withdrawn by a second tap") { !relation(cat).outgoingRequest }
    }

    @Test
    fun facebookFriendIsAddedAsFarAsAStandInTokenAllows() {
        signIn("me")
        // A new id on each run keeps Dan apart from users made by earlier runs.
        val fbId = "fb${System.nanoTime()}"
        val dan = person("Dan", "Facebook", fbId = fbId)
        // Gives the app a current Facebook session with the friends permission, for a fresh user
        // id; the remaining fields are null.
        AccessToken.setCurrentAccessToken(AccessToken("token-me", FacebookSdk.getApplicationId(), "fbme${System.nanoTime()}",
                listOf("public_profile", "user_friends"), null, null, null, null, null))
        val main = openMain()
        contacts(main)
        // This path reaches the add screen through the app search row instead of the floating
        // button.
        click(main, R.id.vgAppSearch)
        val add = open(AddFriendsActivity::class.java)
        row(add.window.decorView, add.getString(R.string.contacts_add_friend_find_in_fb)).findViewById<View>(R.id.tvText).performClick()
        val fb = open(AddFacebookUsersActivity::class.java)
        // Tapping Dan's row sends the request directly, with no profile screen in between.
        row(fb.window.decorView, dan.name).performClick()
        waitFor("the request sent") { relation(dan).outgoingRequest }
        // The list ends with the backend's last page: no cursor after it, and Dan listed once.
        val list = fb.findViewById<RecyclerView>(R.id.rvUsers)
        waitFor("the end of the list") { !(list.adapter as LoadMoreAdapter<*>).canLoadMore() }
        // Counting the TextViews that show Dan's name checks that paging added him only once.
        assertEquals(1, views(list).count { it is TextView && it.text.toString() == dan.name })
    }

    @Test
    fun anotherUsersProfileShowsTheirWishesFriendsAndEvents() {
        signIn("me")
        val ann = person("Ann")
        val bob = person("Bob")
        befriend(ann)
        // Ann's own calls set her city, add a wish, make her a friend of Bob through two mutual
        // adds, and create a public event.
        ann.call("profile/Edit", "FirstName" to "Ann", "City" to "Riga")
        ann.call("Wishes/AddWishesGift", "Title" to "A red bike", "visibilityArray" to "[64]")
        ann.call("friends/add", "userId" to bob.id)
        bob.call("friends/add", "userId" to ann.id)
        ann.call("event/create", "Title" to "Ann's party", "EventDate" to "2030-05-01", "Type" to 0, "IsVisibleToEveryone" to true)
        val profile = profileFromContacts(openMain(), ann)
        assertEquals(ann.name, profile.title.toString())
        waitFor("the city") { profile.findViewById<TextView>(R.id.tvCity).text.toString().contains("Riga") }
        val pager = profile.findViewById<ViewPager>(R.id.vpUser)
        // The pager pages are expected in the order events, wishes, friends.
        pager.currentItem = 0
        row(pager, "Ann's party")
        pager.currentItem = 1
        row(pager, "A red bike")
        pager.currentItem = 2
        waitFor("Bob among her friends") {
            val friends = pager.findViewById<RecyclerView>(R.id.rvContacts)
            // Scrolls to the last friend on every check, because shownText needs the row to be on
            // screen.
            friends?.adapter?.let { friends.scrollToPosition(it.itemCount - 1) }
            friends != null && shownText(friends, bob.name) != null
        }
    }

    @Test
    fun userIsAddedAsFriendFromTheirProfile() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        // The surname Stranger is the search query used below.
        val cat = person("Cat", "Stranger")
        val main = openMain()
        contacts(main)
        row(main.window.decorView, ann.name)
        click(main, R.id.fabAdd)
        val add = open(AddFriendsActivity::class.java)
        search(add, "Stranger")
        // Tapping the whole row opens the profile.
        row(add.window.decorView, cat.name).performClick()
        val profile = open(OtherUserProfileActivity::class.java)
        waitFor("Cat's profile") { profileLoaded(profile) }
        choose(profile, R.id.action_friend_add)
        waitFor("the request sent") { relation(cat).outgoingRequest }
        waitFor("the request shown") {
            profile.findViewById<TextView>(R.id.tvGroupLabel).text.toString() == profile.getString(R.string.user_info_group_outgoing)
        }
    }

    @Test
    fun userIsMutedAndUnmuted_blockedAndUnblocked() {
        signIn("me")
        val ann = person("Ann")
        val bob = person("Bob")
        befriend(ann)
        befriend(bob)
        val main = openMain()
        var profile = profileFromContacts(main, ann)
        // Mute and unmute use the same profile; the block needs the profile to be opened again.
        choose(profile, R.id.action_ignore_list_add)
        waitFor("Ann muted") { relation(ann).ignoreList }
        choose(profile, R.id.action_ignore_list_remove)
        waitFor("Ann unmuted") { !relation(ann).ignoreList }
        profile.finish()
        profile = profileFromContacts(main, ann)
        choose(profile, R.id.action_black_list_add)
        waitFor("Ann blocked") { relation(ann).blackList }
        // Blocking Ann also ends the friendship.
        assertFalse(relation(ann).friend)
        profile.finish()
        // Ann is no longer a contact; she is found through the search for people.
        click(main, R.id.fabAdd)
        val add = open(AddFriendsActivity::class.java)
        search(add, ann.name)
        row(add.window.decorView, ann.name).performClick()
        profile = open(OtherUserProfileActivity::class.java)
        waitFor("Ann's profile") { profileLoaded(profile) }
        choose(profile, R.id.action_black_list_remove)
        waitFor("Ann unblocked") { !relation(ann).blackList }
    }

    @Test
    fun theirMemorableDateOpens() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        // Created through Ann's own call, so the date belongs to her profile.
        ann.call("MemorableDates/Create", "Title" to "Wedding day", "Description" to "Ten years", "Date" to "2015-06-20")
        val profile = profileFromContacts(openMain(), ann)
        val pager = profile.findViewById<ViewPager>(R.id.vpUser)
        // Page 3 is expected to list memorable dates.
        pager.currentItem = 3
        row(pager, "Wedding day").performClick()
        val date = open(ShowMemorableDateActivity::class.java)
        assertEquals("Wedding day", date.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Ten years", date.findViewById<TextView>(R.id.tvDescription).text.toString())
        // Only checks that the date text is present, not its format.
        assertTrue(date.findViewById<TextView>(R.id.tvDate).text.isNotEmpty())
    }

    @Test
    fun bannedUserClosesTheirProfile_bannedMeIsOfferedToLogOut() {
        signIn("me")
        val ann = person("Ann")
        val bob = person("Bob")
        befriend(ann)
        befriend(bob)
        val main = openMain()
        // 15001: Bob is banned; his profile, opened from the contacts list, says so and closes.
        backend.banUser(bob.id)
        val list = contacts(main).view!!
        row(list, bob.name).findViewById<View>(R.id.userContainer).performClick()
        // The profile is built from the intent that started returns, so the test holds its
        // controller. OK on the ban dialog, followed by the intent passed to newIntent, is
        // expected to leave the profile finishing.
        val bobs = Robolectric.buildActivity(OtherUserProfileActivity::class.java, started(OtherUserProfileActivity::class.java)).setup()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bobs.newIntent(started(OtherUserProfileActivity::class.java))
        assertTrue(bobs.get().isFinishing)

        // 15003: the signed-in user is banned; the next screen that loads offers to log out.
        backend.banUser(me)
        pastDebounce()
        // This tap on Ann follows the earlier tap on Bob, with pastDebounce in between.
        row(list, ann.name).findViewById<View>(R.id.userContainer).performClick()
        val anns = open(OtherUserProfileActivity::class.java)
        val banned = latestAlert()
        // The dialog on Ann's profile carries the banned-user text, and its OK logs the signed-in
        // user out.
        assertEquals(anns.getString(R.string.error_you_banned), banned.findViewById<TextView>(android.R.id.message)!!.text.toString())
        banned.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("logged out") { !AuthManager.isLoggedIn }
    }

    @Test
    fun bannedEventOpenedFromTheirProfileCloses() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        // The event id is read from the id field of the create response.
        val party = ann.call("event/create", "Title" to "Ann's party", "EventDate" to "2030-05-01", "Type" to 0,
                "IsVisibleToEveryone" to true).asJsonObject["id"].asInt
        val profile = profileFromContacts(openMain(), ann)
        val pager = profile.findViewById<ViewPager>(R.id.vpUser)
        pager.currentItem = 0
        val partyRow = row(pager, "Ann's party")
        // The ban comes after the row is shown, so only opening the event runs into it.
        backend.banEvent(party)
        partyRow.performClick()
        // Built the same way as the banned profile above, and expected to finish after OK.
        val event = Robolectric.buildActivity(EventActivity::class.java, started(EventActivity::class.java)).setup()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        event.newIntent(started(EventActivity::class.java))
        assertTrue(event.get().isFinishing)
    }

    @Test
    fun invitationIsSentByEmailAndTheInvitedPersonListed() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        val main = openMain()
        contacts(main)
        row(main.window.decorView, ann.name)
        click(main, R.id.fabAdd)
        val add = open(AddFriendsActivity::class.java)
        row(add.window.decorView, add.getString(R.string.contacts_add_friend_invite_by_email)).findViewById<View>(R.id.tvText).performClick()
        val inviteIntent = started(InviteActivity::class.java)
        val invite = Robolectric.buildActivity(InviteActivity::class.java, inviteIntent).setup().get()
        // The e-mail is new on each run, so backend.userId finds only Eve.
        val login = "eve.${System.nanoTime()}@mail.test"
        type(invite, R.id.etLogin, login)
        type(invite, R.id.etFirstName, "Eve")
        type(invite, R.id.etLastName, "Invited")
        click(invite, R.id.tvActionDone)
        waitFor("the invitation sent") { invite.isFinishing }
        val eve = backend.userId(login)!!
        // The backend already counts Eve as the signed-in user's friend.
        assertTrue(RestApi.createService(UserService::class.java).getUser(eve).toBlocking().value().result.relation!!.friend)
        // The invite screen's result is delivered to the add screen by hand, and the add screen
        // then lists Eve.
        shadowOf(add).receiveResult(inviteIntent, Activity.RESULT_OK, shadowOf(invite).resultIntent)
        row(add.window.decorView, "Eve Invited")
    }

    @Test
    fun searchRules_emptyAndShortQueries_nobodyFound_blockedByThem() {
        signIn("me")
        val ann = person("Ann")
        befriend(ann)
        val main = openMain()
        val list = contacts(main).view!!
        row(list, ann.name)
        // Contacts search: a query that finds nobody shows "Nobody found"; clearing it lists the friends again.
        search(main, "Nobody-by-this-name")
        // A query that matches nobody shows the empty-search text.
        waitFor("nobody found") { shownText(main.window.decorView, main.getString(R.string.contacts_search_empty)) != null }
        // An empty query brings the friend list back.
        search(main, "")
        row(list, ann.name)

        // Add friends: a one-letter query is not sent; the start rows stay.
        click(main, R.id.fabAdd)
        val add = open(AddFriendsActivity::class.java)
        // A one-letter query. After idling, the start rows are still shown.
        search(add, "C")
        idle()
        row(add.window.decorView, add.getString(R.string.contacts_add_friend_invite_by_email))

        // Invite with an empty e-mail: the server's refusal is shown and the screen stays.
        row(add.window.decorView, add.getString(R.string.contacts_add_friend_invite_by_email)).findViewById<View>(R.id.tvText).performClick()
        val invite = open(InviteActivity::class.java)
        type(invite, R.id.etFirstName, "Nobody")
        // Cleared so that the wait sees only a toast from this submission.
        ShadowToast.reset()
        click(invite, R.id.tvActionDone)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        // The refusal keeps the invite screen open.
        assertFalse(invite.isFinishing)

        // A user who blocked me: their profile, opened from the list, says so and closes on OK.
        ann.call("blacklist/block", "userId" to me)
        pastDebounce()
        row(list, ann.name).findViewById<View>(R.id.userContainer).performClick()
        val profile = open(OtherUserProfileActivity::class.java)
        val dialog = latestAlert()
        // Ann has blocked the signed-in user, so her profile shows the black-list message, and OK
        // closes it.
        assertEquals(main.getString(R.string.enter_you_in_black_list), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the profile closed") { profile.isFinishing }
    }
}
