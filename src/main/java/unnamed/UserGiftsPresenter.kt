/*
 * Loads a user's gift wishes and like/dislike preferences from WishesService and delivers them to
 * a UserGiftsView. loadGifts fetches one page of wishes. loadPreferencesAndWishes fetches likes,
 * dislikes and the first wish page in parallel, and PreferencesZipper joins them so the view
 * receives all three at once or a single error. Requests run on the io scheduler, mapping runs on
 * computation and results arrive on the main thread. Each subscription goes to addSubscription so
 * BasePresenter can track it.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftPreferenceResponse
import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.preferences.GiftPreference
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.functions.Func3
import rx.schedulers.Schedulers
import java.util.Collections

class UserGiftsPresenter(view: UserGiftsPresenter.UserGiftsView) : BasePresenter<UserGiftsPresenter.UserGiftsView>(view) {

    private val wishesService = RestApi.createService<WishesService>(WishesService::class.java)

    /**
     * offset 0 asks for the first page. Every page holds at most LOAD_LIMIT items.
     */
    fun loadGifts(userId: Int, offset: Int = 0) {

        fetchGifts(userId, offset)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<GiftWish>?>() {
                override fun onSuccess(wishes: List<GiftWish>?) {
                    // GiftWishListMapper gives null for a null response, so it is replaced here to
                    // hand the view a non-null list.
                    view.showGifts(wishes ?: Collections.emptyList())
                }

                override fun onError(error: Throwable) {
                    // An ApiException keeps its own code. Any other failure is logged and reported
                    // with code -1 and a generic loading-error message.
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg: String =
                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        val apiEx = ApiException(-1, errorMsg)
                        view.showError(apiEx.code, apiEx.message)
                    }
                }
            })
            .let(::addSubscription)
    }

    fun loadPreferencesAndWishes(userId: Int) {
        // zip emits only after all three sources succeed. If any one fails, onError runs once and
        // the results of the others are discarded.
        Single.zip(
            fetchLikes(userId),
            fetchDislikes(userId),
            fetchWishes(userId),
            PreferencesZipper()
        )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Triple<
                    BaseResponse<List<GiftPreference>>,
                    BaseResponse<List<GiftPreference>>,
                    List<GiftWish>>?
                    >() {

                override fun onSuccess(value: Triple<
                        BaseResponse<List<GiftPreference>>,
                        BaseResponse<List<GiftPreference>>,
                        List<GiftWish>>?
                ) {
                    // PreferencesZipper always returns a Triple, so value is never null here.
                    view.showPreferences(
                        value!!.first,
                        value.second,
                        value.third
                    )
                }

                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg: String =
                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        val ex = ApiException(-1, errorMsg)
                        view.showError(ex.code, ex.message)
                    }
                }

            })
            .let(::addSubscription)
    }

    private fun fetchGifts(userId: Int, offset: Int = 0, limit: Int = LOAD_LIMIT, type: Int? = null): Single<List<GiftWish>?> {
        // The call runs on io and passes through networkTransformer. It then switches to
        // computation so the model mapping stays off both io and the main thread.
        return wishesService.getWishesGifts(userId, limit, offset, type)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(Schedulers.computation())
            .map(GiftWishListMapper())
    }

    private fun fetchLikes(userId: Int): Single<BaseResponse<List<GiftPreferenceResponse>>> {
        // Differs from fetchDislikes only in the first argument, 0 here and 1 there. No
        // networkTransformer is applied, so the raw BaseResponse, including its error field,
        // reaches the view.
        return wishesService.getPreferences(0, userId, null, null, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
    }

    private fun fetchDislikes(userId: Int): Single<BaseResponse<List<GiftPreferenceResponse>>> {
        return wishesService.getPreferences(1, userId, null, null, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
    }

    private fun fetchWishes(userId: Int): Single<List<GiftWish>?> {
        // Asks for the same first page that loadGifts(userId) would fetch.
        return fetchGifts(userId, 0, LOAD_LIMIT, null)
    }

    interface UserGiftsView : BaseView {

        fun showGifts(gifts: List<GiftWish>)

        fun showPreferences(
            likes: BaseResponse<List<GiftPreference>>,
            dislikes: BaseResponse<List<GiftPreference>>,
            wishes: List<GiftWish>
        )
    }

    companion object {

        /**
         * Page size used by fetchGifts by default and by fetchWishes.
         */
        const val LOAD_LIMIT = 10
    }

    /**
     * Converts both preference responses to models with toModel and keeps each response's error
     * field. A null result becomes an empty list. Example: likes with result null and error e
     * become BaseResponse(emptyList, e). Null wishes likewise become an empty list.
     */
    private class PreferencesZipper :
        Func3<BaseResponse<List<GiftPreferenceResponse>>,
                BaseResponse<List<GiftPreferenceResponse>>,
                List<GiftWish>?,
                Triple<BaseResponse<List<GiftPreference>>,
                        BaseResponse<List<GiftPreference>>,
                        List<GiftWish>>
                > {

        override fun call(
            likes_response: BaseResponse<List<GiftPreferenceResponse>>,
            dislikes_response: BaseResponse<List<GiftPreferenceResponse>>,
            gift_wishes: List<GiftWish>?

        )
                : Triple<
                BaseResponse<List<GiftPreference>>,
                        BaseResponse<List<GiftPreference>>,
                        List<GiftWish>> {

            val likes = BaseResponse(
                likes_response.result?.map { it.toModel() } ?: Collections.emptyList(),
                likes_response.error
            )
            val dislikes = BaseResponse(
                dislikes_response.result?.map { it.toModel() } ?: Collections.emptyList(),
                dislikes_response.error)

            val _wishes: List<GiftWish> = gift_wishes ?: Collections.emptyList()

            return Triple(likes, dislikes, _wishes)

        }


    }

    /**
     * A null response stays null. loadGifts turns that null into an empty list.
     */
    private class GiftWishListMapper : Func1<List<GiftWishResponse>?, List<GiftWish>?> {
        override fun call(response: List<GiftWishResponse>?): List<GiftWish>? {
            return response?.map { it.toModel() }
        }
    }
}
