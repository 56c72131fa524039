/*
 * Asks the gifts service to set a gift's reserve state and, once the request succeeds, shows the
 * requested state in the view. A failure that is not an ApiException is logged and reported with
 * code -1 and a localized loading-error message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftsService
import biz.cylevik.gifteka.models.ReserveState
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GiftReservePresenter(view: ReserveView) : BasePresenter<GiftReservePresenter.ReserveView>(view) {
    private val giftsService: GiftsService = RestApi.createService(GiftsService::class.java)
    /**
     * Only reserveState.value is sent to the service, while the ReserveState object itself is
     * captured for the success callback.
     */
    fun reserveGift(giftId: Int, reserveState: ReserveState) {
        view.showLoadingDialog()
        // Requests run on the io scheduler and results reach the view on the main thread;
        // doAfterTerminate dismisses the loading dialog on both success and error.
        val subscription = giftsService.reserveGift(giftId, reserveState.value)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // The Boolean in the response is not inspected, so any successful
                        // response, whether true, false or null, shows the state that was
                        // requested.
                        view.showReserveState(reserveState)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException ->
                                view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(apiException.code, apiException.message)
                            }
                        }

                    }
                })
        // The subscription is registered through addSubscription from the base presenter.
        addSubscription(subscription)
    }

    interface ReserveView : BaseView {
        fun showReserveState(reserveState: ReserveState)
    }
}
