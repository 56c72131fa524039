/*
 * Drives the network calls of a gift list screen: loading a page of gifts, removing a gift,
 * reserving or unreserving a gift, and removing a money gift. requestGifts and requestRemoveGift
 * only return Singles for the base GiftListPresenter to run. The three action methods subscribe
 * themselves. Each one shows a loading dialog, runs the call on the io scheduler, delivers on the
 * main thread, hides the dialog after success or error, and reports to the view. Their
 * subscriptions are handed to addSubscription.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.data.network.services.GiftsService
import biz.cylevik.gifteka.models.ReserveState
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber

class GiftsPresenter(view: GiftListPresenter.GiftListView) : GiftListPresenter(view) {
    private val giftsService: GiftsService

    init {
        giftsService = RestApi.createService(GiftsService::class.java)
    }

    override fun requestGifts(eventId: Int, page: Int?, limit: Int?, filter: Int?): Single<List<GiftViewModel>> {
        // The fetch runs on io and the mapping to view models on the computation scheduler.
        // Nothing here moves the result to the main thread, so the caller must observe on it
        // before touching views.
        return giftsService.getAllGifts(eventId, page, limit, filter)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<List<GiftResponse>>())
                .observeOn(RxSchedulers.computation())
                .map(GiftListMapper.instance)
    }

    override fun requestRemoveGift(giftId: Int): Single<BaseResponse<Boolean?>> {
        // This Single is returned without schedulers or networkTransformer, so the caller chooses
        // threads and receives the raw BaseResponse.
        return giftsService.removeGift(giftId)
    }

    fun reserveGift(giftId: Int, reserveState: ReserveState) {
        // The dialog is shown before subscribing and hidden in doAfterTerminate, which runs after
        // both success and error.
        view.showLoadingDialog()
        // The service receives reserveState.value, while the enum itself is passed back to the
        // view along with the result.
        val subscription = giftsService.reserveGift(giftId, reserveState.value)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Boolean?>())
                .observeOn(RxSchedulers.mainThread())
                .doAfterTerminate({ view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        view.showReserveState(state!!, reserveState)
                    }

                    override fun onError(e: Throwable) {
                        // An ApiException keeps its own code and message. Any other failure is
                        // logged and shown as code -1 with the generic data-loading error text.
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val exception = ApiException(-1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(exception.code, exception.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun cancelReserveGift(giftId: Int) {
        // This follows the same dialog and thread sequence as reserveGift.
        view.showLoadingDialog()
        val subscription = giftsService.cancelReserveGift(giftId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Boolean?>())
                .observeOn(RxSchedulers.mainThread())
                .doAfterTerminate({ view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(state: Boolean?) {
                        // The unreserve result goes to showEmptyState, not showReserveState.
                        view.showEmptyState(state!!)
                    }

                    override fun onError(e: Throwable) {
                        // The error mapping is the same as in reserveGift.
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val exception = ApiException(-1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(exception.code, exception.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun removeMoneyGift(giftId: Int) {
        view.showLoadingDialog()
        val subscription = giftsService.removeMoneyGift(giftId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Boolean?>())
                .observeOn(RxSchedulers.mainThread())
                .doAfterTerminate({ view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(moneyGiftRemoved: Boolean?) {
                        // A null result counts as not removed. The giftId of this call is passed
                        // to the view along with the outcome.
                        view.onGiftRemoved(moneyGiftRemoved ?: false, giftId)
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val exception = ApiException(-1,
                                    MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(exception.code, exception.message)
                        }
                    }
                })
        addSubscription(subscription)
    }
}
