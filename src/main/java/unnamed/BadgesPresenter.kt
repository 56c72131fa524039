/*
 * Fetches badge data from the network, caches it in SettingsStore under "BADGES" and hands it to
 * the view, with an optional repeating refresh; it also uploads a profile photo in two steps and
 * requests event invites. Every request runs its network part on the io scheduler, passes through
 * networkTransformer and reaches the view on the Android main thread. The photo upload chains
 * MediaUploader.uploadImage, UserPhotoUpdater and editPhoto: the loading dialog is shown at the
 * start and hidden either when the upload fails or when editPhoto ends. Errors that are not
 * ApiException are logged and replaced by an ApiException built with -1 and a generic
 * loading-error string.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.BadgeService
import biz.cylevik.gifteka.data.network.services.BadgesResponse
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.event.EventInvite
import com.gifteka.R
import rx.Observable
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class BadgesPresenter(context: Context, view: BadgesView) : BasePresenter<BadgesPresenter.BadgesView>(view) {
    /**
     * The three services are created once per presenter, and context is kept only for
     * MediaUploader.
     */
    private val badgeService = RestApi.createService(BadgeService::class.java)
    private val profileService = RestApi.createService(ProfileService::class.java)
    private val eventService = RestApi.createService(EventService::class.java)
    private val context: Context = context;






    interface BadgesView : BaseView {
        fun showBadges(badgesResponse: BadgesResponse)
        fun showImage(image: Image)
    }

    fun startBadgePolling() {
        // Emits at once and then every 40 seconds, so refreshes start at 0 s, 40 s, 80 s and so
        // on. Each tick starts a separate updateBadges request with its own subscription.
        val subscription = Observable.interval(0, 40, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .subscribe { updateBadges() }
        addSubscription(subscription)
    }

    fun updateBadges() {
        val request = badgeService.getBadges()
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
        val subscription = request.subscribe(object : SingleSubscriber<BadgesResponse?>() {
            override fun onSuccess(badgesResponse: BadgesResponse?) {
                if (badgesResponse != null) {
                    // Only a non-null response is cached, under the Gson type from
                    // BadgesTypeToken, and then shown. A null response changes nothing.
                    val type = BadgesTypeToken().type
                    SettingsStore.putObject("BADGES", badgesResponse, type)
                    view.showBadges(badgesResponse)
                }
            }

            // Polling failures are only logged and never shown, so the view keeps the last badges
            // it received.
            override fun onError(e: Throwable) {
                if (e is ApiException) {
                    Log.e(TAG,e.message);
                } else {
                    Log.d("Network", e.message, e)
                    val ex = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    Log.e(TAG,ex.message);
                }
            }
        })
        addSubscription(subscription)
    }

    fun uploadPhoto(file: File?) {
        // The dialog stays up across both steps. onError below hides it when the upload fails, and
        // editPhoto hides it after its own request ends.
        view.showLoadingDialog()
        val single = MediaUploader.uploadImage(context, file)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(UserPhotoUpdater)
        single.subscribe(object : SingleSubscriber<Image?>() {
            override fun onSuccess(image: Image?) {
                // Passes the uploaded image id on to the profile service; the image must be
                // non-null here.
                editPhoto(image!!.id)
            }

            override fun onError(e: Throwable) {
                view.hideLoadingDialog()
                if (e is ApiException) {
                    view.showError(e.code, e.message, false)
                } else {
                    Log.d("Network", e.message, e)
                    val ex = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(ex.code, ex.message, false)
                }
            }
        })
    }

    /**
     * Second step of uploadPhoto: sends the image id to the profile service, maps the response
     * with ImageMapper on the computation scheduler and shows the resulting Image.
     */
    private fun editPhoto(id: Int) {
        val request = profileService.editPhoto(id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(ImageMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
        request.subscribe(object : SingleSubscriber<Image?>() {
            override fun onSuccess(image: Image?) {
                view.showImage(image!!)
            }

            override fun onError(e: Throwable) {
                if (e is ApiException) {
                    view.showError(e.code, e.message, false)
                } else {
                    Log.d("Network", e.message, e)
                    val ex = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(ex.code, ex.message, false)
                }
            }
        })
    }

    fun loadInvites(query: Int = 0) {
        // Requests invites for query with the fixed arguments 10 and 1. InvitesMapper turns a null
        // list into an empty one.
        val request = eventService.myInvites(query, 10, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(InvitesMapper)
                .observeOn(AndroidSchedulers.mainThread())
        request.subscribe(object : SingleSubscriber<List<EventInvite>?>() {
            override fun onSuccess(eventInvites: List<EventInvite>?) {

            }

            // Unlike the photo calls, errors here use the two-argument showError.
            override fun onError(e: Throwable) {
                if (e is ApiException) {
                    view.showError(e.code, e.message)
                } else {
                    Log.d("Network", e.message, e)
                    val ex = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    view.showError(ex.code, ex.message)
                }
            }
        })
    }

    companion object {
        private val TAG = BadgesPresenter::class.java.simpleName
    }
}
