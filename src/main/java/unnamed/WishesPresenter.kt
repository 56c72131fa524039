/*
 * Pages through the user's wishes and adds a set of default gifts. loadWishes fetches one page,
 * maps the responses to GiftWish and passes them to showWishes, with a null list shown as empty.
 * showDefaultGifts opens a loading dialog, then addDefaultGifts sends one create request per gift
 * and starts the next only after the previous one ends, whether it succeeded or failed. When the
 * gifts run out it hides the dialog and calls onAllGiftsAdded.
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
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.Visibility
import biz.cylevik.gifteka.models.preferences.VisibilityHelper
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

class WishesPresenter(view: WishesPresenter.WishesView) : BasePresenter<WishesPresenter.WishesView>(view) {

    interface WishesView : BaseView {
        fun showWishes(wishes: List<GiftWish>)

        fun onAllGiftsAdded()
    }

    private val wishesService: WishesService = RestApi.createService(WishesService::class.java)

    /**
     * Загрузка желаний.
     *
     * @param offset количество пропускаемых желаний
     * @param limit количество получаемых желаний
     * @param page страница для постраничной загрузки
     */
    fun loadWishes(page: Int? = null, limit: Int? = 15, offset: Int? = null) {
        // The first argument is always null here and limit defaults to 15. This method does not
        // open a loading dialog but hides one when the stream ends, so a dialog opened by the
        // caller closes when the page arrives or fails.
        wishesService.getWishesGifts(null, limit, page, offset)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(WishResponseListMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view.hideLoadingDialog()
            }
            .subscribe(
                object : SingleSubscriber<List<GiftWish>?>() {
                    override fun onSuccess(value: List<GiftWish>?) {
                        // A null mapped list reaches the view as an empty list.
                        view.showWishes(value ?: emptyList())
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val exception = ApiException(
                                -1,
                                MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            )
                            view.showError(exception.code, exception.message)
                        }
                    }
                }
            ).also(::addSubscription)
    }

    private object WishResponseListMapper : Func1<List<GiftWishResponse>?, List<GiftWish>?> {

        override fun call(responseList: List<GiftWishResponse>?): List<GiftWish>? {
            // A null response list stays null, which onSuccess then turns into an empty list;
            // otherwise each element goes through toModel.
            return responseList?.map(GiftWishResponse::toModel)
        }
    }

    /**
     * Последовательно добавляет желания по умолчанию из [iterator].
     */
    private fun addDefaultGifts(iterator: Iterator<DefaultGift>) {
        // The chain continues through the request callbacks, and progress lives in the shared
        // iterator. An empty list goes straight to the else branch: the dialog hides and
        // onAllGiftsAdded fires with no request sent.
        if (iterator.hasNext()) {
            val gift = iterator.next()
            // Each default gift is added with no description or link, visibility set to
            // Visibility.ALL only, and the image given by gift.imageId.
            wishesService.addWishesGift(
                gift.title,
                null,
                null,
                VisibilityHelper.convertToString(listOf(Visibility.ALL.id)),
                gift.imageId
            )
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<GiftWishResponse>() {
                    override fun onSuccess(value: GiftWishResponse?) {
                        addDefaultGifts(iterator)
                    }

                    // Both error branches move on to the next gift, so one failed request does not
                    // block the rest.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            addDefaultGifts(iterator)
                        } else {
                            Log.d("Network", error.message, error)
                            val exception = ApiException(
                                -1,
                                MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            )
                            addDefaultGifts(iterator)
                        }
                    }
                })
        } else {
            // Reached only when the iterator is exhausted, so the view hears once that all gifts
            // were processed.
            view.hideLoadingDialog()
            view.onAllGiftsAdded()
        }
    }

    fun showDefaultGifts(defaultGifts: List<DefaultGift>) {
        view.showLoadingDialog()
        // One iterator is shared by every callback; e.g. three gifts give three sequential
        // requests and then onAllGiftsAdded.
        val iterator = defaultGifts.iterator()
        addDefaultGifts(iterator)
    }
}
