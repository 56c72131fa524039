/*
 * Loads the user's stored visibility selection for likes or dislikes and passes it to a view.
 * loadVisibilities runs the request on an IO scheduler, applies the shared network transformer and
 * delivers the result on the Android main thread, so the view callbacks may touch UI. Errors reach
 * the view as a code and a message: API errors pass through as they are, and any other failure is
 * logged and replaced by code -1 with a generic loading-error string.
 */
package unnamed

import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.PreferencesVisibilityResponse
import biz.cylevik.gifteka.data.network.services.WishesService

import com.gifteka.R

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class VisibilityPresenter(view: VisibilityView, val preferencesType: Int) :
    BasePresenter<VisibilityPresenter.VisibilityView>(view) {

    private val wishesService: WishesService

    init {
        // The service is created once per presenter, so each dialog load builds its own instance.
        wishesService = RestApi.createService(WishesService::class.java)
    }

    fun loadVisibilities() {
        wishesService.getPreferencesVisibility()
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<PreferencesVisibilityResponse>() {
                override fun onSuccess(visibilityResponse: PreferencesVisibilityResponse?) {
                    // 0 selects the likes visibility, 1 the dislikes visibility
                    when (preferencesType) {
                        // Any preferencesType other than 0 or 1 matches no branch, so the view
                        // gets no callback and keeps showing its progress state.
                        0 -> view.onVisibilitiesLoaded(visibilityResponse!!.likesVisibilityArray)
                        1 -> view.onVisibilitiesLoaded(visibilityResponse!!.dislikesVisibilityArray)
                    }
                }

                override fun onError(error: Throwable) {
                    // ApiException already carries a code and a user-facing message, so both are
                    // passed through unchanged.
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val context = MainApp.instance.applicationContext
                        // Non-API failures, such as network or parsing errors, are wrapped so the
                        // view always receives the same code-and-message shape.
                        val apiException = ApiException(-1, context.getString(R.string.data_loading_error_message))
                        view.showError(apiException.code, apiException.message)
                    }
                }
            })
    }

    interface VisibilityView : BaseView {
        fun onVisibilitiesLoaded(visibilities: List<Int>)
    }

}
