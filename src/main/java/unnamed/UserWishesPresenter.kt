/*
 * Requests a page of a user's gift wishes from WishesService, maps the response with
 * GiftWishListMapper, and reports either the list or an error to the view. The service is built
 * once per presenter. Each getWishesGifts call starts its own Single, whose subscriber calls back
 * into the view held by BasePresenter.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.preferences.GiftWish
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Collections

/**
 * Loads one page of gift wishes and hands it to GiftWishesView.
 */
class UserWishesPresenter(view: GiftWishesView) : BasePresenter<UserWishesPresenter.GiftWishesView>(view) {
    /**
     * Created together with the presenter, so every call reuses this one service.
     */
    private val wishesService: WishesService = RestApi.createService(WishesService::class.java)

    /**
     * The defaults give the first page of 10. The service takes limit before offset, so the
     * arguments are swapped when passed on.
     */
    fun getWishesGifts(userId: Int?, offset: Int = 0, limit: Int? = 10, type: Int? = null) {
        // Requests run on io, mapping runs on computation and results reach the view on the main
        // thread. No loading dialog is shown.
        wishesService.getWishesGifts(userId, limit, offset, type)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(GiftWishListMapper::map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<GiftWish>?>() {

                    // For example, getWishesGifts(7, 20) asks the service for limit 10 at offset
                    // 20, and that page arrives here.
                    override fun onSuccess(value: List<GiftWish>?) {
                        // A null list from the mapper is shown as an empty list.
                        view.showWishes(value ?: Collections.emptyList())
                    }

                    // An ApiException is shown as received. Other failures are logged and shown as
                    // code -1 with the generic loading-error string.
                    override fun onError(error: Throwable) {
                        // The branch depends on the error's runtime type. showError comes from
                        // BaseView, since GiftWishesView itself declares only showWishes.
                        when (error) {
                            is ApiException ->
                                view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                // The message is read from the string resources through the
                                // application instance, so it follows the app's current locale.
                                val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(apiException.code, apiException.message)
                            }
                        }

                    }
                })
    }

    /**
     * Its callbacks arrive on the main thread, as set by the last observeOn.
     */
    interface GiftWishesView : BaseView {
        fun showWishes(wishes: List<GiftWish>)
    }
}
