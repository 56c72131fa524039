/*
 * Drives the profile, wishes and memorable-date screens end to end under Robolectric, checking
 * what the screens show against what the app's RestApi services read back for the signed-in user
 * with blocking calls. Child screens are built with Robolectric controllers from the intents the
 * host started, and their results are handed back through receiveResult once they finish. Gallery
 * and camera are imitated by registering a resolvable activity for their intents and feeding the
 * photo screen a generated JPEG. Dialogs are taken from ShadowDialog's shown dialogs, with the
 * last AlertDialog still showing counted as the one the user sees.
 */
package biz.cylevik.gifteka

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import biz.cylevik.gifteka.Screens.app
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
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.EditProfileRequest
import biz.cylevik.gifteka.data.network.services.HobbiesService
import biz.cylevik.gifteka.data.network.services.MemorableDateService
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.memorabledate.create.CreateOrEditMemorableDateActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.wishes.gifts.edit.GiftWishActivity
import biz.cylevik.gifteka.ui.wishes.preferences.hobby.add.AddHobbiesActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** My profile, wishes and memorable dates, run from the launcher against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * The test backend is asked for its url, which the geocoder tests point at, and for the code
     * it recorded for an e-mail or phone.
     */
    private val backend = TestBackend.backend

    /**
     * Same lookup as the events tests: among the bottom bar's ItemView children, the view whose
     * menu item id is the given id gets the tap.
     */
    private fun tab(main: MainActivity, id: Int) {
        val items = views(main.bottomBar).filter { it.javaClass.simpleName.endsWith("ItemView") }
        items[(items.indices).first { main.bottomBar.getMenuItemId(it) == id }].performClick()
        idle()
    }

    /**
     * Each call is a fresh blocking request, so waits that poll it see changes once the server has
     * them.
     */
    private fun me(): MyUserResponse = RestApi.createService(AuthService::class.java).getMyself().toBlocking().value().result

    private fun wishes() = RestApi.createService(WishesService::class.java)

    /** Texts shown as labels (what the user typed in a field aside). */
    private fun labels(root: View) = views(root).filter { it is TextView && it !is EditText }.map { (it as TextView).text.toString() }

    /**
     * Exact match on whole labels, unlike the substring search of the events tests.
     */
    private fun shows(root: View, text: String) = labels(root).contains(text)

    /**
     * Only rows currently laid out are searched; first() throws if none shows the text.
     */
    private fun row(list: RecyclerView, text: String): View =
            (0 until list.childCount).map { list.getChildAt(it) }.first { labels(it).contains(text) }

    /**
     * Scrolls so the position gets bound, then waits until its view holder exists before returning
     * the row view.
     */
    private fun holder(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun dialogShown() = ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing }

    /** The dialog the user sees (the loading dialog aside). */
    private fun dialog(): AlertDialog {
        // Idles first so a dialog just asked for is shown; last() throws when no AlertDialog is
        // showing.
        idle()
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
    }

    private fun positive(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The last date picker shown is used; month counts from zero, as in DatePickerDialog.
     */
    private fun pickDate(year: Int, month: Int, day: Int) {
        idle()
        val picker = ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last()
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Hands [host] the result that [child], started by [intent], finished with. */
    private fun returnResult(host: Activity, intent: Intent, child: Activity) {
        // Waits for the child to finish so its result code and intent are set; receiveResult then
        // matches the intent against the host's pending requests.
        waitFor("${child.javaClass.simpleName} to finish") { child.isFinishing }
        shadowOf(host).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** After "Choose from gallery": the invisible photo screen asks the gallery, which hands back a JPEG. */
    private fun pickFromGallery(host: Activity) {
        // The storage permission is granted before the photo screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.gallery3d"; name = "Pick" } }
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery)
        val photoIntent = started(EmptyPhotoActivity::class.java)
        val photo = Robolectric.buildActivity(EmptyPhotoActivity::class.java, photoIntent).setup().get()
        val pick = shadowOf(photo).nextStartedActivityForResult
        // The photo screen's first request must be the pick intent.
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File.createTempFile("gallery", ".jpg")
        // A 40 by 30 black RGB JPEG in a temp file serves as the picked image.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // The photo screen gets RESULT_OK with the file's URI as its data, then its own result
        // goes to the host.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        returnResult(host, photoIntent, photo)
    }

    /** After "Take a photo": the invisible photo screen starts the camera, which writes a JPEG where it is told to. */
    private fun takeWithCamera(host: Activity) {
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Capture" } }
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val photoIntent = started(EmptyPhotoActivity::class.java)
        val photo = Robolectric.buildActivity(EmptyPhotoActivity::class.java, photoIntent).setup().get()
        val capture = shadowOf(photo).nextStartedActivityForResult
        // EXTRA_OUTPUT carries the URI the camera is told to write to; the null assertion fails if
        // it is missing.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The provider's external_cache root is the app's external cache folder.
        val file = File(app.externalCacheDir, output.path!!.removePrefix("/external_cache/"))
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // The camera answers RESULT_OK with no data intent; the photo is the file written to the
        // output URI.
        shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null)
        returnResult(host, photoIntent, photo)
    }

    private fun openTabPage(main: MainActivity, tab: Int, pager: Int, page: Int): View {
        tab(main, tab)
        main.findViewById<ViewPager>(pager).currentItem = page
        idle()
        // Returns the pager itself, after its current page has been set and the looper idled.
        return main.findViewById<ViewPager>(pager)
    }

    @Test
    fun myProfileShowsMyDataAndSavesNameBirthdayAndGender() {
        signIn()
        // First and last name are seeded through the API before the profile screen opens.
        RestApi.createService(ProfileService::class.java).editProfile(EditProfileRequest("Ann", "Lee")).toBlocking().value()
        val main = openMain()
        tab(main, R.id.nav_profile)
        val firstName = main.findViewById<EditText>(R.id.etFirstName)
        waitFor("my name") { firstName.text.toString() == "Ann" }
        assertEquals("Lee", main.findViewById<EditText>(R.id.etLastName).text.toString())

        type(main, R.id.etFirstName, "Anna")
        click(main, R.id.vgBirthDate)
        // (1990, 4, 17) is 17 May, so the saved birthday must start with 1990-05-17.
        pickDate(1990, 4, 17)
        assertTrue(main.findViewById<TextView>(R.id.tvBirthDateValue).text.contains("1990"))
        // Spinner position 1 must come back as gender 1 on the server.
        main.findViewById<Spinner>(R.id.spGender).setSelection(1)
        click(main, R.id.ivInstagram)
        // The icon starts a chooser whose wrapped EXTRA_INTENT names a single target package and
        // carries an image stream.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.instagram.android", share.`package`)
        assertNotNull(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // The profile tab is left for the news tab, after which the saved values are read back
        // from the server.
        tab(main, R.id.nav_news)
        waitFor("the profile saved") { me().firstName == "Anna" }
        val saved = me()
        // The birthday itself is the assertion message, shown if the check fails.
        assertTrue(saved.birthday, saved.birthday!!.startsWith("1990-05-17"))
        assertEquals(1, saved.gender)
        assertEquals("Lee", saved.lastName)
    }

    @Test
    fun cityComesFromMyLocationThroughTheGeocoder() {
        // The geocoder base URL is pointed at the test backend through a system property, before
        // the profile screen opens.
        System.setProperty("gifteka.geocoder_base_url", backend.url())
        signIn()
        RestApi.createService(ProfileService::class.java).editProfile(EditProfileRequest("Ann", "Lee")).toBlocking().value()
        val main = openMain()
        tab(main, R.id.nav_profile)
        waitFor("the profile") { main.findViewById<View>(R.id.etCity).isShown }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        click(main, R.id.ivCurrentLocation)
        // The progress bar is visible while the location is awaited.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pbCurrentLocation).visibility)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 55.75; longitude = 37.62 })
        val city = main.findViewById<EditText>(R.id.etCity)
        // The city is filled from the geocoder's answer for the simulated coordinates.
        waitFor("the city") { city.text.toString() == "Moscow" }

        tab(main, R.id.nav_news)
        waitFor("the city saved") { me().city == "Moscow" }
    }

    @Test
    fun emailAndPhoneChangeWithAConfirmationCode() {
        signIn()
        val main = openMain()
        tab(main, R.id.nav_profile)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = open(SettingsActivity::class.java)

        // nanoTime keeps the address unused by earlier tests.
        val email = "new.${System.nanoTime()}@mail.test"
        // Focus on the e-mail field is what shows the change-data block.
        settings.findViewById<EditText>(R.id.etEmail).requestFocus()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.vgChangeData).visibility)
        type(settings, R.id.etEmail, email)
        click(settings, R.id.tvChangeData)
        // Both must hold: the backend has recorded a code for the address and an AlertDialog is
        // showing.
        waitFor("the code dialog") { backend.lastCode(email) != null && dialogShown() }
        dialog().findViewById<EditText>(R.id.editText)!!.setText(backend.lastCode(email))
        positive(dialog())
        waitFor("the e-mail changed") { me().email == email }

        pastDebounce()
        // The remainder keeps at most seven digits: 123456789 % 10000000 = 3456789, giving
        // +15553456789.
        val phone = "+1555${System.nanoTime() % 10_000_000}"
        settings.findViewById<EditText>(R.id.etPhone).requestFocus()
        type(settings, R.id.etPhone, phone)
        click(settings, R.id.tvChangeData)
        waitFor("the phone code dialog") { backend.lastCode(phone) != null && dialogShown() }
        dialog().findViewById<EditText>(R.id.editText)!!.setText(backend.lastCode(phone))
        positive(dialog())
        waitFor("the phone changed") { me().phone == phone }
        // Changing the phone leaves the new e-mail as it was.
        assertEquals(email, me().email)
    }

    @Test
    fun newPhotoFromTheCameraIsUploadedAndShown() {
        signIn()
        val main = openMain()
        tab(main, R.id.nav_profile)
        click(main, R.id.sdvAvatar)
        // Item 0 of the avatar dialog's list is followed by the camera path; the wish test uses
        // item 1 with the gallery.
        dialog().listView.performItemClick(null, 0, 0)
        takeWithCamera(main)
        waitFor("the photo uploaded") { me().photo != null }
        val avatar = main.findViewById<SimpleDraweeView>(R.id.sdvAvatar)
        // The drawee controller's toString is matched against the large photo URL from the server.
        waitFor("the photo shown") { avatar.controller.toString().contains(me().photo!!.large!!) }
    }

    @Test
    fun giftWishIsAddedWithPhotoAndVisibilityThenEditedAndRemoved() {
        signIn()
        val main = openMain()
        tab(main, R.id.nav_wishes)
        waitFor("the empty wish list") { main.findViewById<View>(R.id.btnAddNewGift).isShown }
        click(main, R.id.btnAddNewGift)
        val addIntent = started(GiftWishActivity::class.java)
        // Built by hand from the intent the wishes tab started, so its result can be returned to
        // the main screen.
        val add = Robolectric.buildActivity(GiftWishActivity::class.java, addIntent).setup().get()
        type(add, R.id.etTitle, "Bike")
        type(add, R.id.etDescription, "A blue one")
        click(add, R.id.sdvImage)
        dialog().listView.performItemClick(null, 1, 1)
        pickFromGallery(add)
        click(add, R.id.vgVisibility)
        val visibility = dialog()
        val rows = visibility.findViewById<RecyclerView>(R.id.recyclerView)!!
        holder(rows, 3).performClick() // My family, which clears Everyone
        positive(visibility)
        click(add, R.id.tvAdd)
        returnResult(main, addIntent, add)
        val list = main.findViewById<RecyclerView>(R.id.rvGifts)
        waitFor("the wish in the list") { shows(list, "Bike") }
        // single() asserts exactly one wish was stored, carrying the chosen visibility and an
        // image.
        val stored = wishes().getWishesGifts(null, 20, 0, null).toBlocking().value().result.single()
        // The stored visibility must be exactly the list [16].
        assertEquals(listOf(16), stored.visibilityArray)
        assertNotNull(stored.image)

        pastDebounce()
        row(list, "Bike").performClick()
        val editIntent = started(GiftWishActivity::class.java)
        val edit = Robolectric.buildActivity(GiftWishActivity::class.java, editIntent).setup().get()
        assertEquals("A blue one", edit.findViewById<EditText>(R.id.etDescription).text.toString())
        type(edit, R.id.etTitle, "Red bike")
        click(edit, R.id.tvAdd)
        returnResult(main, editIntent, edit)
        waitFor("the edited wish") { shows(list, "Red bike") }
        assertEquals("Red bike", wishes().getWishesGifts(null, 20, 0, null).toBlocking().value().result.single().title)

        pastDebounce()
        row(list, "Red bike").performClick()
        val removeIntent = started(GiftWishActivity::class.java)
        val remove = Robolectric.buildActivity(GiftWishActivity::class.java, removeIntent).setup().get()
        // Removing a wish goes through the remove menu item and a confirmation dialog.
        shadowOf(remove).clickMenuItem(R.id.action_remove)
        positive(dialog())
        returnResult(main, removeIntent, remove)
        waitFor("the wish gone") { !shows(list, "Red bike") }
        assertTrue(wishes().getWishesGifts(null, 20, 0, null).toBlocking().value().result.isEmpty())
    }

    @Test
    fun likesAndDislikesAreAddedByCategoryAndRemoved() {
        signIn()
        val main = openMain()
        // Page 1 of the wishes pager is the likes page.
        val pager = openTabPage(main, R.id.nav_wishes, R.id.vpWishes, 1) as ViewPager
        val likesPage = (pager.adapter as FragmentPagerAdapter).getItem(1).view!!
        waitFor("the suggestions") { shows(likesPage, "Travel") }
        (views(likesPage).first { it is TextView && it.text == "Travel" }.parent as View).performClick()
        likesPage.findViewById<View>(R.id.btnAddCategories).performClick()
        val likesList = likesPage.findViewById<RecyclerView>(R.id.rvCategories)
        waitFor("the suggestion liked") { shows(likesList, "Travel") }
        // Position 1 of the likes list holds a field row for typing a new like.
        val field = holder(likesList, 1)
        assertEquals(View.GONE, field.findViewById<View>(R.id.ivClear).visibility) // nothing typed yet
        field.findViewById<EditText>(R.id.etTitle).setText("Chess")
        assertEquals(View.VISIBLE, field.findViewById<View>(R.id.ivClear).visibility)
        likesPage.findViewById<View>(R.id.fabAdd).performClick()
        waitFor("both likes listed") { shows(likesList, "Chess") }

        row(likesList, "Chess").findViewById<View>(R.id.ivRemove).performClick()
        waitFor("Chess removed") { !shows(likesList, "Chess") }
        // After the removal only the suggestion remains in the list read with first argument 0;
        // the dislikes page is read with 1 below.
        assertEquals(listOf("Travel"), wishes().getPreferences(0, null, null, 0, 40).toBlocking().value().result.map { it.title })

        // Page 2 of the pager is the dislikes page, with the same layout as the likes page.
        pager.currentItem = 2
        idle()
        val dislikesPage = (pager.adapter as FragmentPagerAdapter).getItem(2).view!!
        val dislikesList = dislikesPage.findViewById<RecyclerView>(R.id.rvCategories)
        holder(dislikesList, 1).findViewById<EditText>(R.id.etTitle).setText("Spiders")
        dislikesPage.findViewById<View>(R.id.fabAdd).performClick()
        waitFor("the dislike listed") { shows(dislikesList, "Spiders") }
        assertEquals(listOf("Spiders"), wishes().getPreferences(1, null, null, 0, 40).toBlocking().value().result.map { it.title })
    }

    @Test
    fun visibilityOfLikesIsSet() {
        signIn()
        val main = openMain()
        openTabPage(main, R.id.nav_wishes, R.id.vpWishes, 1)
        shadowOf(main).clickMenuItem(R.id.action_visibility)
        val visibility = dialog()
        val rows = visibility.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitFor("the visibility loaded") { rows.isShown && rows.childCount > 0 }
        holder(rows, 5).performClick() // My friends, which clears Everyone
        holder(rows, 3).performClick() // My family
        positive(visibility)
        waitFor("the visibility saved") {
            // sorted() makes the check independent of order; the likes list must equal [4, 16].
            wishes().getPreferencesVisibility().toBlocking().value().result.likesVisibilityArray.sorted() == listOf(4, 16)
        }
        // The dislikes visibility must be exactly [64].
        assertEquals(listOf(64), wishes().getPreferencesVisibility().toBlocking().value().result.dislikesVisibilityArray)
    }

    @Test
    fun hobbyIsAddedFromTheListAndRemoved() {
        signIn()
        val main = openMain()
        openTabPage(main, R.id.nav_wishes, R.id.vpWishes, 3)
        val list = main.findViewById<RecyclerView>(R.id.rvHobbies)
        // With no hobbies the list shows only the empty-hobby string.
        waitFor("no hobbies yet") { shows(list, app.getString(R.string.wishes_hobby_empty)) }
        // The field at position 1 opens the add-hobbies screen instead of taking text.
        holder(list, 1).findViewById<View>(R.id.etTitle).performClick()
        val addIntent = started(AddHobbiesActivity::class.java)
        val add = Robolectric.buildActivity(AddHobbiesActivity::class.java, addIntent).setup().get()
        val all = add.findViewById<RecyclerView>(R.id.rvHobbies)
        waitFor("every hobby") { shows(all, "Music") }
        row(all, "Music").performClick()
        returnResult(main, addIntent, add)
        waitFor("the hobby listed") { shows(list, "Music") }
        val hobbies = RestApi.createService(HobbiesService::class.java)
        // Hobbies are compared by their titleEn field.
        assertEquals(listOf("Music"), hobbies.getList(null, 0, 20).toBlocking().value().result.map { it.titleEn })

        row(list, "Music").findViewById<View>(R.id.ivRemove).performClick()
        // Removing a hobby asks for confirmation first.
        positive(dialog())
        waitFor("the hobby removed") { !shows(list, "Music") }
        assertTrue(hobbies.getList(null, 0, 20).toBlocking().value().result.isEmpty())
    }

    @Test
    fun memorableDateIsCreatedListedEditedAndDeleted() {
        signIn()
        val main = openMain()
        val pager = openTabPage(main, R.id.nav_profile, R.id.viewPager, 1)
        val list = pager.findViewById<RecyclerView>(R.id.rvItems)
        pager.findViewById<View>(R.id.fabAdd).performClick()
        val createIntent = started(CreateOrEditMemorableDateActivity::class.java)
        val create = Robolectric.buildActivity(CreateOrEditMemorableDateActivity::class.java, createIntent).setup().get()
        type(create, R.id.etTitle, "Wedding day")
        type(create, R.id.etDescription, "Ten years")
        click(create, R.id.vgDate)
        // (2016, 5, 18) is 18 June, so the stored date must start with 2016-06-18.
        pickDate(2016, 5, 18)
        click(create, R.id.vgAction)
        returnResult(main, createIntent, create)
        waitFor("the date listed") { shows(list, "Wedding day") }
        val service = RestApi.createService(MemorableDateService::class.java)
        val stored = service.loadMemorableDates(0, 20).toBlocking().value().result.single()
        assertTrue(stored.date, stored.date.startsWith("2016-06-18"))

        pastDebounce()
        row(list, "Wedding day").performClick()
        val editIntent = started(CreateOrEditMemorableDateActivity::class.java)
        val edit = Robolectric.buildActivity(CreateOrEditMemorableDateActivity::class.java, editIntent).setup().get()
        assertEquals("Ten years", edit.findViewById<EditText>(R.id.etDescription).text.toString())
        type(edit, R.id.etTitle, "Our wedding")
        click(edit, R.id.vgAction)
        returnResult(main, editIntent, edit)
        waitFor("the edited date") { shows(list, "Our wedding") }
        assertEquals("Our wedding", service.loadMemorableDates(0, 20).toBlocking().value().result.single().title)

        pastDebounce()
        row(list, "Our wedding").performClick()
        val removeIntent = started(CreateOrEditMemorableDateActivity::class.java)
        val remove = Robolectric.buildActivity(CreateOrEditMemorableDateActivity::class.java, removeIntent).setup().get()
        // Unlike a wish, a memorable date is removed from the menu without a confirmation dialog.
        shadowOf(remove).clickMenuItem(R.id.action_remove)
        returnResult(main, removeIntent, remove)
        waitFor("the date gone") { !shows(list, "Our wedding") }
        assertTrue(service.loadMemorableDates(0, 20).toBlocking().value().result.isEmpty())
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun wishFormRefusesAnEmptyTitleAndABadLink() {
        signIn()
        val main = openMain()
        tab(main, R.id.nav_wishes)
        waitFor("the empty wish list") { main.findViewById<View>(R.id.btnAddNewGift).isShown }
        click(main, R.id.btnAddNewGift)
        val add = open(GiftWishActivity::class.java)
        // Saving with an empty title must show the title field's error.
        click(add, R.id.tvAdd)
        assertEquals(app.getString(R.string.wishes_add_no_name_error), add.findViewById<TextInputLayout>(R.id.tilTitle).error)
        pastDebounce()
        type(add, R.id.etTitle, "Bike")
        // With a title given, a text that is no link must show the link field's error.
        type(add, R.id.etLink, "not a link")
        click(add, R.id.tvAdd)
        assertEquals(app.getString(R.string.wishes_add_link_not_valid_error), add.findViewById<TextInputLayout>(R.id.tilLink).error)
        idle()
        // A short real wait gives any save that did start time to finish the screen; it must still
        // be open and no wish stored.
        Thread.sleep(300)
        assertFalse(add.isFinishing)
        assertTrue(wishes().getWishesGifts(null, 20, 0, null).toBlocking().value().result.isEmpty())
    }

    @Test
    fun confirmationCodeMustBeGivenAndRight() {
        val login = signIn()
        val main = openMain()
        tab(main, R.id.nav_profile)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = open(SettingsActivity::class.java)
        val email = "other.${System.nanoTime()}@mail.test"
        settings.findViewById<EditText>(R.id.etEmail).requestFocus()
        type(settings, R.id.etEmail, email)
        click(settings, R.id.tvChangeData)
        waitFor("the code dialog") { backend.lastCode(email) != null && dialogShown() }
        // Confirming with the field empty is refused with the empty-input toast, and the dialog
        // closes.
        positive(dialog())
        assertEquals(app.getString(R.string.events_calendar_note_add_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(dialogShown())

        pastDebounce()
        click(settings, R.id.tvChangeData)
        waitFor("a new code dialog") { dialogShown() }
        // A fixed code the backend must reject.
        dialog().findViewById<EditText>(R.id.editText)!!.setText("0000")
        positive(dialog())
        waitFor("the wrong code refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.enter_wrong_confirm_code) }
        // The e-mail stays the login signIn returned.
        assertEquals(login, me().email)
    }

    @Test
    fun geocoderFindsNoCityFarFromTown() {
        System.setProperty("gifteka.geocoder_base_url", backend.url())
        signIn()
        val main = openMain()
        tab(main, R.id.nav_profile)
        waitFor("the profile") { main.findViewById<View>(R.id.etCity).isShown }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        click(main, R.id.ivCurrentLocation)
        // For these coordinates the geocoder answer gives no city.
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 0.5; longitude = -30.0 })
        waitFor("city not found") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.profile_select_address_current_place_error) }
        // The city field stays empty and the location icon is shown again.
        assertEquals("", main.findViewById<EditText>(R.id.etCity).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivCurrentLocation).visibility)
    }

    @Test
    fun memorableDateWithoutTitleIsRefused() {
        signIn()
        val main = openMain()
        val pager = openTabPage(main, R.id.nav_profile, R.id.viewPager, 1)
        pager.findViewById<View>(R.id.fabAdd).performClick()
        val create = open(CreateOrEditMemorableDateActivity::class.java)
        // Saving with no title is refused with a toast; the screen stays open and nothing is
        // stored.
        click(create, R.id.vgAction)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.enter_error) }
        assertFalse(create.isFinishing)
        assertTrue(RestApi.createService(MemorableDateService::class.java).loadMemorableDates(0, 20).toBlocking().value().result.isEmpty())
    }
}
