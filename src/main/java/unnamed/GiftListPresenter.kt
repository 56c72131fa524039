/*
 * Base presenter for paged gift lists. Subclasses supply requestGifts and requestRemoveGift, and
 * this class subscribes to them, moves results to the main thread and reports them to the
 * GiftListView. Both loadGifts and removeGift register their subscriptions through addSubscription
 * on BasePresenter. Errors follow one rule in both paths: an ApiException is shown with its own
 * code and message, while any other throwable is logged and shown as code -1 with a generic
 * loading-error string.
 */
package unnamed

import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.ReserveState

import com.gifteka.R

import rx.Single
import rx.SingleSubscriber

abstract class GiftListPresenter(view: GiftListView) : BasePresenter<GiftListPresenter.GiftListView>(view) {
    companion object {
        /**
         * Sent as the limit on every loadGifts call; the caller chooses the offset, for example 0
         * for the first page and 20 for the second.
         */
        private const val PAGE_SIZE = 20
    }

    interface GiftListView : BaseView {
        fun showGifts(gifts: List<GiftViewModel>)

        fun showEmptyState(isShown: Boolean)

        fun showReserveState(isShown: Boolean, relation: ReserveState?)

        fun onGiftRemoved(removed: Boolean, giftId: Int)
    }

    /**
     * A null offset or gender is passed to requestGifts unchanged.
     */
    fun loadGifts(eventId: Int, offset: Int?, gender: Int?) {
        val subscription = requestGifts(eventId, PAGE_SIZE, offset, gender)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<GiftViewModel>>() {
                    override fun onSuccess(gifts: List<GiftViewModel>?) {
                        // A null result is shown as an empty list, so the view always receives a
                        // non-null list.
                        view.showGifts(gifts ?: emptyList())
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            // Wrapped in an ApiException only to produce the same code and message
                            // pair that API failures pass to showError.
                            val generalMessageError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(generalMessageError.code, generalMessageError.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun removeGift(giftId: Int) {
        // The dialog is shown before subscribing and hidden in doAfterTerminate, so it closes once
        // onSuccess or onError has run.
        view.showLoadingDialog()

        val subscription = requestRemoveGift(giftId)
                .subscribeOn(RxSchedulers.io())
                .compose<Boolean?>(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(existing: Boolean?) {
                        // A null body counts as not removed; giftId is passed back so the view
                        // knows which gift the result refers to.
                        view.onGiftRemoved(existing ?: false, giftId)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val generalMessageError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(generalMessageError.code, generalMessageError.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    abstract fun requestGifts(eventId: Int, limit: Int?, offset: Int?, gender: Int?): Single<List<GiftViewModel>>

    abstract fun requestRemoveGift(giftId: Int): Single<BaseResponse<Boolean?>>
}
