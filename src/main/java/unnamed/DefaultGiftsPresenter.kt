/*
 * Adds each selected default gift as a wish through WishesService, one request at a time. addGifts
 * shows the loading dialog and walks an iterator. Each response, success or failure, triggers
 * addNextGift for the following gift on the main thread. Once the iterator is exhausted, the
 * dialog is hidden and onAllGiftsAdded is called.
 */
package unnamed

import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.defaults.DefaultGift
import biz.cylevik.gifteka.models.preferences.Visibility
import biz.cylevik.gifteka.models.preferences.VisibilityHelper

import com.gifteka.R

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DefaultGiftsPresenter(view: GiftsView) : BasePresenter<DefaultGiftsPresenter.GiftsView>(view) {
    interface GiftsView : BaseView {
        fun onAllGiftsAdded()
    }

    private val wishesService = RestApi.createService(WishesService::class.java)

    /**
     * An empty list hides the dialog and reports completion at once, with no request made.
     */
    fun addGifts(defaultGifts: List<DefaultGift>) {
        view.showLoadingDialog()
        addNextGift(defaultGifts.iterator())
    }

    private fun addNextGift(iterator: Iterator<DefaultGift>) {
        if (iterator.hasNext()) {
            val gift = iterator.next()
            // Every gift is posted with its title and image id, and its visibility is set to ALL
            // alone. Requests go through addSubscription so clearSubscriptions can cancel them.
            addSubscription(wishesService.addWishesGift(gift.title, null, null, VisibilityHelper.convertToString(listOf(Visibility.ALL.id)), gift.imageId)
                    .subscribeOn(Schedulers.io())
                    .compose<GiftWishResponse>(networkTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<GiftWishResponse>() {
                        override fun onSuccess(value: GiftWishResponse) {
                            addNextGift(iterator)
                        }

                        // A failed gift does not stop the chain: both branches continue with the
                        // next gift, and only non-API errors are logged.
                        override fun onError(e: Throwable) {
                            if (e is ApiException) {
                                addNextGift(iterator)
                            } else {
                                Log.d("Network", e.message, e)
                                val errorMsg = MainApp.instance.applicationContext
                                        .getString(R.string.data_loading_error_message)
                                ApiException(-1, errorMsg)
                                addNextGift(iterator)
                            }
                        }
                    }))
        } else {
            view.hideLoadingDialog()
            view.onAllGiftsAdded()
        }
    }
}
