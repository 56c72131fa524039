/*
 * Loads a user's gift wishes and deletes gifts through two REST services, delivering results to a
 * GiftWishesView on the main thread. Each request runs on the io scheduler and passes through
 * networkTransformer. Failures are reported by code and message, and any error that is not an
 * ApiException becomes code -1 with a localized loading-error text.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.data.network.services.GiftsService
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.preferences.GiftWish
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import java.util.Collections

class GiftWishesPresenter(view: GiftWishesPresenter.GiftWishesView)
    : BasePresenter<GiftWishesPresenter.GiftWishesView>(view) {
    private val wishesService = RestApi.createService<WishesService>(WishesService::class.java)
    private val giftsService = RestApi.createService<GiftsService>(GiftsService::class.java)

    /**
     * With the defaults this requests items 0 to 14 for the user with no event filter; the service
     * takes limit before offset, so keep that argument order when changing this call.
     */
    fun loadWishes(userId: Int?, offset: Int = 0, limit: Int? = 15, eventId: Int? = null) {
        // The mapping runs on the computation scheduler, so converting the list stays off both the
        // io and main threads before results switch to main.
        wishesService.getWishesGifts(userId, limit, offset, eventId)
                .subscribeOn(RxSchedulers.io())
                .compose<List<GiftWishResponse>?>(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(GiftWishMapper.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<GiftWish>?>() {
                    override fun onSuccess(value: List<GiftWish>?) {
                        // A null body is shown as an empty list, so the view never receives null.
                        view.showWishes(value ?: Collections.emptyList<GiftWish>())
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)

                            else -> {
                                Log.d("Network", error.message, error)
                                val message = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                // -1 marks an error that did not come from the API; the shown
                                // message comes from application resources rather than the
                                // throwable's own text, which is only logged.
                                val exception = ApiException(-1, message)
                                view.showError(exception.code, exception.message)
                            }
                        }
                    }
                })
    }

    fun removeGift(giftId: Int) {
        // Shown before the request starts; doAfterTerminate hides it on the main thread after
        // either onSuccess or onError has run.
        view.showLoadingDialog()
        giftsService.removeGift(giftId)
                .subscribeOn(RxSchedulers.io())
                .compose<Boolean?>(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // A null response counts as failure, and giftId is passed back with the
                        // result so the view knows which gift it concerns.
                        view.onGiftRemoved(value ?: false, giftId)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)

                            else -> {
                                Log.d("Network", error.message, error)
                                val message = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                val exception = ApiException(-1, message)
                                view.showError(exception.code, exception.message)
                            }
                        }
                    }
                })
    }

    interface GiftWishesView : BaseView {
        fun showWishes(wishes: List<GiftWish>)
        fun onGiftRemoved(success: Boolean, giftId: Int)
    }

    companion object
}
