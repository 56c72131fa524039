/*
 * Shows the signed-in user's profile as an editable form, loads it through ProfilePresenter and
 * sends the edited values back when the view is destroyed, with no separate save button.
 * onViewCreated binds the views, creates the presenter, and either requests the profile or
 * restores the loaded flag and birth date from saved state. The presenter's results arrive through
 * the ProfileView callbacks. The profileLoaded flag decides whether leaving the screen saves
 * anything. A location button asks for coarse-location permission, takes one network fix and
 * passes the coordinates to the presenter for a city lookup, while each click listener ignores
 * repeat taps for a short delay.
 */
package unnamed

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.users.Gender
import biz.cylevik.gifteka.models.users.MyUser

import com.gifteka.R

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.DateTimeFormatter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import android.support.v7.app.AlertDialog

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * This annotation makes PermissionsDispatcher generate requestLocationWithPermissionCheck and the
 * two-argument onRequestPermissionsResult used below, wiring requestLocation and
 * showPermissionSettingsDialog to the permission outcome.
 */
@RuntimePermissions
class ProfileFormFragment : BaseFragment(),
        DatePickerDialog.OnDateSetListener,
        LoadStateHost, ProfilePresenter.ProfileView {


    /**
     * Looked up on each access, so it must be read while the view exists and always belongs to the current view.
     */
    private val vgRoot: View
        get() = view?.findViewById<View>(R.id.nestedScrollView) as View

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    // для текста ошибки
    override lateinit var tvErrorMessage: TextView

    private lateinit var etFirstName: EditText

    private lateinit var etLastName: EditText

    private lateinit var vgBirthDate: ViewGroup

    private lateinit var tvBirthDateValue: TextView

    private lateinit var spGender: AppCompatSpinner

    private lateinit var switchHideAge: SwitchCompat

    private lateinit var switchSearchableByEmail: SwitchCompat

    private lateinit var switchSearchableByPhone: SwitchCompat


    private lateinit var ivFacebook: ImageView

    private lateinit var ivInstagram: ImageView

    private lateinit var ivEmail: ImageView

    private lateinit var etCity: EditText

    private lateinit var pbCurrentLocation: ProgressBar

    private lateinit var ivCurrentLocation: ImageView

    /**
     * Used only to show the date on screen; the value sent to the presenter is formatted
     * separately as ISO in saveProfile.
     */
    private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)

    private lateinit var presenter: ProfilePresenter

    /**
     * Always midnight of the chosen day. It stays null until a date is picked, loaded or restored,
     * and in that case saveProfile sends a null birth date.
     */
    private var birthDate: LocalDateTime? = null

    /**
     * Becomes true in showProfile or when restored from saved state, and is written back in
     * onSaveInstanceState; onDestroyView saves only when it is true, so an empty form never
     * overwrites the stored profile.
     */
    private var profileLoaded = false

    private var user: MyUser? = null
    /**
     * Filled by locationListener from the latest fix and null before any fix arrives.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private lateinit var locationManager: LocationManager

    /**
     * Registered for a single update by requestLocation; it is removed when the timer there fires
     * and again in onDestroy.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            this@ProfileFormFragment.latitude = location.latitude
            this@ProfileFormFragment.longitude = location.longitude
            Log.d(TAG, "onLocationChanged:: latitude = $latitude  longitude = $longitude")
            if (latitude != null && longitude != null) {
                // The coordinates are joined as "latitude,longitude", so a fix at 55.75 and 37.62
                // is sent as "55.75,37.62".
                presenter.loadAddressByCoordinates(getString(R.string.google_browser_key_for_geocoding), "$latitude,$longitude", getString(R.string.profile_select_address_address_language))
            } else {
                activity?.showToastMessage(getString(R.string.profile_select_address_current_place_error))
                showLocationProgress(false)
            }
        }

        override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {

        }

        override fun onProviderEnabled(s: String?) {

        }

        // Fires when the network provider is off, so the spinner is stopped and the user is
        // offered the system location settings screen.
        override fun onProviderDisabled(s: String?) {
            showLocationProgress(false)
            AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.profile_select_address_permission_explanation))
                    .setPositiveButton(getString(R.string.profile_select_address_snackbar_open_settings)
                    ) { dialog, which -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                    .setCancelable(true)
                    .show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is already set because onCreateView has returned; if an id were missing from
        // the layout, the cast of null would throw here.
        etFirstName = this.view?.findViewById<View>(R.id.etFirstName) as EditText
        etLastName = this.view?.findViewById<View>(R.id.etLastName) as EditText
        vgBirthDate = this.view?.findViewById<View>(R.id.vgBirthDate) as ViewGroup
        tvBirthDateValue = this.view?.findViewById<View>(R.id.tvBirthDateValue) as TextView
        spGender = this.view?.findViewById<View>(R.id.spGender) as AppCompatSpinner
        switchHideAge = this.view?.findViewById<View>(R.id.switchHideAge) as SwitchCompat
        switchSearchableByEmail = this.view?.findViewById<View>(R.id.switchSearchableByEmail) as SwitchCompat
        switchSearchableByPhone = this.view?.findViewById<View>(R.id.switchSearchableByPhone) as SwitchCompat

        ivFacebook = this.view?.findViewById<View>(R.id.ivFacebook) as ImageView
        ivInstagram = this.view?.findViewById<View>(R.id.ivInstagram) as ImageView
        ivEmail = this.view?.findViewById<View>(R.id.ivEmail) as ImageView
        etCity = this.view?.findViewById<View>(R.id.etCity) as EditText
        pbCurrentLocation = this.view?.findViewById<View>(R.id.pbCurrentLocation) as ProgressBar
        ivCurrentLocation = this.view?.findViewById<View>(R.id.ivCurrentLocation) as ImageView
        // Assigned here rather than lazily because onDestroy calls removeUpdates on it
        // unconditionally.
        locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        showDefaultState()
        // Runs before the switchToLoad and switchToMain calls below, which rely on the load and
        // error views being bound.
        this.bindLoadAndError(requireActivity())
        this.presenter = ProfilePresenter(requireContext(), this)
        setupListeners()
        // A new fragment loads the profile from the presenter. On recreation the views restore
        // their own state and the birth date is restored from the saved state, so no reload is
        // made and edits in progress are not overwritten.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_PROFILE_LOADED)) {
            switchToLoad(false)
            presenter.loadProfile()
        } else {
            profileLoaded = true
            // The date was saved with LocalDateTime.toString, for example "1990-05-17T00:00", so
            // parse reads it back exactly; a missing key leaves birthDate null.
            savedInstanceState.getString(KEY_BIRTH_DATE)?.let { setBirthDate(LocalDateTime.parse(it)) }
            switchToMain()
        }
        setScreenName(getString(R.string.analytics_screen_my_profile))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PROFILE_LOADED, profileLoaded)
        // Text fields and switches restore their own state, so only the flag and the birth date
        // need saving; a null date is stored as a null string.
        outState.putString(KEY_BIRTH_DATE, birthDate?.toString())
    }

    private fun setupListeners() {
        // Each listener keeps its own clickEnabled flag and holds a reference to this fragment for
        // the actions it triggers.
        vgBirthDate.setOnClickListener(BirthDateClickListener(DelayConfig.delay, this))
        val title = getString(R.string.share_post_title)
        val description = getString(R.string.share_post_description)
        ivFacebook.setOnClickListener(ShareClickListener(DelayConfig.delay, this, title, description))
        ivInstagram.setOnClickListener(InstagramClickListener(DelayConfig.delay, this))
        ivEmail.setOnClickListener(EmailClickListener(DelayConfig.delay, this, title, description))
        // Only records analytics; the switch value itself is read in saveProfile.
        switchHideAge.setOnCheckedChangeAction { checked ->
            if (checked) {
                trackAction(getString(R.string.analytics_action_my_profile_set_not_showing_age))
            } else {
                trackAction(getString(R.string.analytics_action_my_profile_set_showing_age))
            }
        }

        // As with the switch, selection only records analytics and the chosen position is read at
        // save time.
        spGender.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, index: Int, l: Long) {
                trackAction(getString(R.string.analytics_action_my_profile_set_gender))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // do nothing
            }
        }
        ivCurrentLocation.setOnClickListener(LocationClickListener(DelayConfig.delay, this))
    }

    /**
     * Ignores taps until the posted callback restores clickEnabled; with a delay of 500, a second
     * tap 200 ms after the first does nothing and a tap at 600 ms opens the picker again.
     */
    class BirthDateClickListener(private val delay: Long, private val fragment: ProfileFormFragment) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                fragment.showDatePicker()
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    class ShareClickListener(private val delay: Long, private val fragment: ProfileFormFragment, private val title: String, private val description: String) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                // The share call uses the fragment's dataBaseActivity with !!, so that property
                // must be non-null when the icon is tapped.
                ShareHelper.shareLink(fragment.dataBaseActivity!!, title, description)
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    class InstagramClickListener(private val delay: Long, private val fragment: ProfileFormFragment) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                ShareHelper.shareToInstagram(fragment.requireContext(), ShareHelper.getInstagramImageFile(fragment.requireContext()))
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    class EmailClickListener(private val delay: Long, private val fragment: ProfileFormFragment, private val theme: String, private val message: String) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                Mailer.sendEmail(fragment.requireContext(), "", theme, message)
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    class LocationClickListener(private val delay: Long, private val fragment: ProfileFormFragment) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                // The generated method runs requestLocation at once if coarse location is already
                // granted, and otherwise asks for it first.
                fragment.requestLocationWithPermissionCheck()
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        // DatePicker months are zero-based, so 4 from the picker becomes May.
        val date = LocalDateTime.of(year, month + 1, day, 0, 0, 0, 0)
        // These bounds repeat the picker's min and max dates. The chosen date is midnight, but now
        // carries the time of day, so a date exactly 14 years ago passes the first check because
        // its midnight lies before now minus 14 years.
        if (date.isAfter(LocalDateTime.now().minusYears(14))) {
            activity?.showToastMessage(getString(R.string.profile_birthday_error_too_young))
        } else if (date.isBefore(LocalDateTime.now().minusYears(100))) {
            activity?.showToastMessage(getString(R.string.profile_birthday_error_too_old))
        } else {
            setBirthDate(date)
            trackAction(getString(R.string.analytics_action_my_profile_set_birthday))
        }
    }

    /**
     * Запоминает дату рождения и показывает её
     */
    private fun setBirthDate(v: LocalDateTime) {
        birthDate = v
        tvBirthDateValue.text = birthDate?.format(dateFormatter)
    }

    /**
     * Leaving the screen is what saves the form, so there is no separate save action. It is
     * skipped after logout and while the profile has not been loaded. The views are still attached here, which saveProfile needs before
     * super tears them down.
     */
    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView::")
        // Skipped after logout so that a signed-out session sends no update.
        if (AuthManager.isLoggedIn && profileLoaded) {
            activity?.hideKeyboard()
            saveProfile()
        }
        super.onDestroyView()
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The dialog opens on today's date, and the range set below limits what can be chosen.
        val dialog = DatePickerDialog(activity, this, year, month, day)
        //noinspection WrongConstant
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        minDate.add(Calendar.YEAR, -100)
        // The extra day keeps the earliest selectable day valid in onDateSet: without it, midnight
        // exactly 100 years ago would be before now minus 100 years and would be rejected as too
        // old.
        minDate.add(Calendar.DAY_OF_MONTH, 1)
        // The latest selectable day is exactly 14 years ago, matching the too-young check in
        // onDateSet.
        maxDate.add(Calendar.YEAR, -14)
        dialog.datePicker.minDate = minDate.timeInMillis
        dialog.datePicker.maxDate = maxDate.timeInMillis
        dialog.show()
    }

    override fun showErrorMessage(s: String?) {
        tvErrorMessage.text = s
        switchToError()
    }

    override fun showProfile(user: MyUser) {
        hideLoadingDialog()
        this.user = user
        // Set before the fields are filled so that leaving the screen from now on saves the form.
        profileLoaded = true
        // Keeps the shared current user in step with what the form shows.
        AuthManager.setCurrentUser(user)
        etFirstName.setTextAndMoveCursor(user.firstName)
        etLastName.setTextAndMoveCursor(user.lastName)
        etCity.setTextAndMoveCursor(user.city)
        switchHideAge.isChecked = user.hideAge
        // The enum's value is used directly as the spinner position, and saveProfile sends the
        // position back as the gender, so the spinner entries must follow the Gender values in
        // order; a null gender shows Gender.DEFAULT.
        spGender.setSelection((user.gender ?: Gender.DEFAULT).value)
        if (user.birthDate != null) {
            setBirthDate(DateFormatting.parseToZone(user.birthDate))
        }
        switchSearchableByEmail.isChecked = user.includeInEmailSearch
        switchSearchableByPhone.isChecked = user.includeInPhoneSearch
        // Hands the photo to the parent for display; the cast requires this fragment to be hosted
        // inside MyProfileFragment.
        onImageSelected(user.photo)
    }

    /**
     * Сохраняет данные профиля.
     */
    private fun saveProfile() {
        var birthDate: String? = null
        if (this.birthDate != null) {
            // The local midnight is given the device zone's offset, so in a UTC+3 zone the chosen
            // day is sent as that day's T00:00:00+03:00.
            birthDate = ZonedDateTime.of(this.birthDate, ZoneId.systemDefault())
                    .toOffsetDateTime()
                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        }

        val firstName = etFirstName.text.toString()
        val lastName = etLastName.text.toString()
        // The spinner position is sent as the gender code, matching the mapping used in
        // showProfile.
        val gender = spGender.selectedItemPosition.toLong()
        val hideAge = switchHideAge.isChecked
        val searchableByEmail = switchSearchableByEmail.isChecked
        val searchableByPhone = switchSearchableByPhone.isChecked
        val city = etCity.text.toString()
        presenter.updateProfile(firstName, lastName, gender, birthDate, hideAge, searchableByEmail, searchableByPhone, city)
    }

    override fun onProfileUpdated(user: MyUser) {
        // Stores the server's reply as the current user, so other screens see the saved values.
        AuthManager.setCurrentUser(user)
    }

    fun onImageSelected(image: Image?) {
        (parentFragment as MyProfileFragment).setAvatar(image)
    }

    override fun onRetry() {
        // Goes back to the loading state and requests the profile again, just as a new fragment
        // does in onViewCreated.
        switchToLoad(false)
        presenter.loadProfile()
    }

    override fun onDestroy() {
        // Stops a location request that is still pending so the listener does not call into a
        // destroyed fragment.
        locationManager.removeUpdates(locationListener)
        // Lets the presenter drop its pending work before the fragment goes away.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    @NeedsPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    fun requestLocation() {
        // The update is delivered on the calling thread's looper, which is the main thread when
        // this starts from the button.
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.myLooper())
        // While the spinner shows, the location icon is hidden, so it cannot be tapped again.
        showLocationProgress(true)
        // по истечении DELAY_SECONDS секунд перестаём ждать координаты
        Observable.timer(DELAY_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    showLocationProgress(false)
                    // The timer fires whether or not a fix has arrived, so the spinner is hidden
                    // and the listener removed after DELAY_SECONDS at the latest.
                    locationManager.removeUpdates(locationListener)
                }
    }

    /**
     * Called when the user has denied the permission with "don't ask again", so the only way
     * forward is the app's own settings page.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showPermissionSettingsDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.profile_select_address_permission_explanation))
                .setPositiveButton(getString(R.string.profile_select_address_snackbar_open_settings)
                ) { dialog, which ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The "package:" scheme with this app's package name opens the details page
                    // for this app rather than the general settings list.
                    intent.data = Uri.parse("package:" + requireActivity().packageName)
                    startActivity(intent)
                }
                .setCancelable(true)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The two-argument call below is the generated dispatcher that runs requestLocation or
        // showPermissionSettingsDialog, depending on the grant result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Swaps the spinner and the location icon so that only one of them is visible at a time.
     */
    override fun showLocationProgress(show: Boolean) {
        if (show) {
            pbCurrentLocation.visibility = View.VISIBLE
            ivCurrentLocation.visibility = View.GONE
        } else {
            pbCurrentLocation.visibility = View.GONE
            ivCurrentLocation.visibility = View.VISIBLE
        }
    }

    override fun showCity(cityName: String) {
        // Replaces whatever the user typed with the city found for the current location.
        etCity.setTextAndMoveCursor(cityName)
    }

    override fun showCityNotFound() {
        activity?.showToastMessage(getString(R.string.profile_select_address_current_place_error))
    }

    override val mainView: View get() {
        // Because vgRoot is looked up on each access, this must be read only while the view
        // exists.
        return vgRoot
    }

    companion object {

        private val TAG = ProfileFormFragment::class.java.simpleName
        private const val KEY_PROFILE_LOADED = "profile_loaded"
        private const val KEY_BIRTH_DATE = "birth_date"
        /**
         * Number of seconds requestLocation waits for a fix before it stops.
         */
        private var DELAY_SECONDS: Long = 20

        fun createInstance(): ProfileFormFragment {
            return ProfileFormFragment()
        }

        fun getTag(): String {
            return TAG
        }
    }
}
