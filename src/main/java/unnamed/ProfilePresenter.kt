/*
 * Loads and edits the signed-in user's profile, and resolves a city name from coordinates,
 * reporting to a ProfileView. The profile and edit requests share one chain: io scheduler,
 * networkTransformer, conversion to MyUser on the computation scheduler, then the main thread for
 * view calls. A successful edit also stores the returned user in AuthManager before the view hears
 * of it. The coordinate lookup calls a geocoder endpoint without networkTransformer and turns the
 * first result into either a city name or a not-found signal.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.AddressService
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.BalancesService
import biz.cylevik.gifteka.data.network.services.EditProfileRequest
import biz.cylevik.gifteka.data.network.services.GoogleAddressResponse
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.data.network.services.PushService
import biz.cylevik.gifteka.data.network.services.UploadService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class ProfilePresenter(val context: Context, view: ProfileView) : BasePresenter<ProfilePresenter.ProfileView>(view) {

    private val addressService = RestApi.createService(AddressService::class.java)
    private val authService = RestApi.createService(AuthService::class.java)
    private val pushService = RestApi.createService(PushService::class.java)
    private val uploadService = RestApi.createService(UploadService::class.java)
    private val profileService = RestApi.createService(ProfileService::class.java)
    private val balancesService = RestApi.createService(BalancesService::class.java)
    private val paypalService = RestApi.createService(PaypalService::class.java)

    /**
     * Delivers the MyUser built by getProfile2 to showProfile on the main thread. Errors follow
     * the same rule as the other requests: an ApiException keeps its code and message, and
     * anything else becomes code -1.
     */
    fun loadProfile() {
        getProfile2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<MyUser>() {
                    override fun onSuccess(user: MyUser) {
                        view.showProfile(user)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                })
    }

    /**
     * Fetches the current user through authService.getMyself and converts it with toModel off the
     * main thread; the caller chooses the observing thread.
     */
    private fun getProfile2(): Single<MyUser> {
        return authService.getMyself()
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map { it.toModel() }
    }

    /**
     * Every field goes in a single EditProfileRequest, and email and phone may be null. On
     * success, AuthManager.getCurrentUser() is set on the main thread by doOnSuccess, which runs before
     * the subscriber's onSuccess. So the stored user is already current when onProfileUpdated is
     * called.
     */
    fun updateProfile(firstName: String, lastName: String, birthDate: Long, email: String?, hideAge: Boolean, searchableByPhone: Boolean, pushEnabled: Boolean, phone: String?) {
        profileService.editProfile(EditProfileRequest(firstName, lastName, birthDate, email, hideAge, searchableByPhone, pushEnabled, phone))
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map { it.toModel() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { AuthManager.setCurrentUser(it) }
                .subscribe(object : SingleSubscriber<MyUser>() {
                    // The parameter is nullable here, so a null result is dropped without calling
                    // onProfileUpdated.
                    override fun onSuccess(user: MyUser?) {
                        if (user != null) {
                            view.onProfileUpdated(user)
                        }
                    }

                    // Server errors keep their code and message; other errors are logged and
                    // reported as code -1 with the generic loading-error text.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                })
    }

    fun loadAddressByCoordinates(key: String, latlng: String, language: String) {
        // The caller's key, latlng and language go to AddressService.GEOCODER_URL unchanged, so
        // the request is built entirely from these arguments.
        val address = addressService.getAddressByCoordinates(AddressService.GEOCODER_URL, key, latlng, language)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLocationProgress(false) }
        // Subscribing here starts the request, and doOnSubscribe above calls
        // showLocationProgress(false) at that moment.
        address.subscribe(object : SingleSubscriber<GoogleAddressResponse>() {
            override fun onSuccess(googleResult: GoogleAddressResponse?) {
                // Only the first result is consulted. A null response, a null or empty results
                // list, or a first result with no firstCity all lead to showCityNotFound.
                val city = googleResult?.results?.getOrNull(0)?.firstCity
                if (city == null) {
                    view.showCityNotFound()
                } else {
                    view.showCity(city.short_name)
                }
            }

            // In both branches the user sees the same location-specific message with code -1, and
            // the server's own message is not shown.
            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(-1, context.getString(R.string.profile_select_address_location_error))
                } else {
                    Log.d("Network", error.message, error)
                    val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                    ApiException(-1, errorMsg)
                    view.showError(-1, context.getString(R.string.profile_select_address_location_error))
                }
            }
        })
    }


    /**
     * Extends BaseView with callbacks for profile display, location progress, edit confirmation
     * and the outcome of the city lookup.
     */
    interface ProfileView : BaseView {

        fun showProfile(user: MyUser)

        fun showLocationProgress(show: Boolean)

        fun onProfileUpdated(user: MyUser)

        fun showCity(city: String)

        fun showCityNotFound()
    }
}
