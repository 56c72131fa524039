/*
 * Sends wish create, edit and delete requests to the wishes service and reports the results to a
 * GiftWishView. Add and edit first pass the optional file through MediaUploader.uploadImage, then
 * call the service with the resulting image id, map the response to a GiftWish and deliver it on
 * the Android main thread. Every operation shows a loading dialog before it starts and hides it
 * once the stream ends. Errors other than ApiException are logged and replaced by code -1 with a
 * generic localized message. Each subscription is handed to BasePresenter's addSubscription.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.data.network.services.UploadService
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.VisibilityHelper
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import java.io.File

class GiftWishPresenter(
    view: GiftWishPresenter.GiftWishView,
    private val context: Context
) : BasePresenter<GiftWishPresenter.GiftWishView>(view) {

    interface GiftWishView : BaseView {
        fun onWishAdded(wish: GiftWish)
        fun onWishRemoved(removing: Boolean)
        fun onWishEdited(wish: GiftWish)
    }

    /**
     * Service proxies are created once per presenter and reused by every request.
     */
    private val wishesService = RestApi.createService(WishesService::class.java)

    private val uploadService = RestApi.createService(UploadService::class.java)

    /**
     * Добавление желания.
     *
     * @param title заголовок/текст желания
     * @param link ссылка на предмет желания (не обязательно)
     * @param file файл изображения для загрузки (не обязательно)
     * @param description текст желания расширенный (не обязательно)
     * @param visibility настройки видимости
     */
    fun addWish(title: String, description: String?, link: String?, visibility: List<Int>, file: File?) {
        view.showLoadingDialog()
        // The upload emits an image that may be null; its id, or null, goes into the create
        // request through flatMap, so the wish is created only after the upload finishes.
        MediaUploader.uploadImage(context, file)
            .observeOn(RxSchedulers.io())
            .flatMap { image ->
                wishesService.addWishesGift(
                    title, description, link,
                    VisibilityHelper.convertToString(visibility), image?.id
                )
            }
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(SingleWishMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view.hideLoadingDialog()
            }
            .subscribe(object : SingleSubscriber<GiftWish>() {
                override fun onSuccess(value: GiftWish?) {
                    view.onWishAdded(value!!)
                }

                override fun onError(error: Throwable) {
                    // An ApiException already carries a code and message to show; any other error
                    // is logged and turned into code -1 with a generic text.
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
            }).also(::addSubscription)
    }

    fun editWish(
        giftWish: GiftWish,
        title: String,
        description: String?,
        link: String?,
        visibility: List<Int>,
        file: File?
    ) {
        view.showLoadingDialog()
        // Starts as the wish's current image and is replaced only when the upload emits a non-null
        // image, so a null upload result keeps the old image id in the request.
        var image = giftWish.image
        MediaUploader.uploadImage(context, file)
            .observeOn(RxSchedulers.io())
            .flatMap {
                // Captured var written inside flatMap and read later in onSuccess; it carries the
                // chosen image across the stages.
                if (it != null) image = it
                wishesService.editWishesGift(
                    giftWish.id, title, description, link,
                    VisibilityHelper.convertToString(visibility), image?.id
                )
            }
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(EditedWishMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view.hideLoadingDialog()
            }
            .subscribe(object : SingleSubscriber<GiftWish>() {
                override fun onSuccess(value: GiftWish?) {
                    // The view gets the mapped response with image overwritten by the locally
                    // tracked image, i.e. the one whose id was sent in the request.
                    view.onWishEdited(value!!.copy(image = image))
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
            }).also(::addSubscription)
    }

    /**
     * Удаление желания.
     *
     * @param wishId идентификатор желания
     */
    fun removeWish(wishId: Int) {
        view.showLoadingDialog()
        // Deletion has no upload step; the service result goes straight to the view.
        wishesService.removeWishesGift(wishId)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view.hideLoadingDialog()
            }
            .subscribe(object : SingleSubscriber<Boolean?>() {
                override fun onSuccess(value: Boolean?) {
                    // The service's Boolean is forwarded as is; a null value fails the non-null
                    // assertion.
                    view.onWishRemoved(value!!)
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
            }).also(::addSubscription)
    }

    /**
     * Converts a single response with toModel; used by addWish.
     */
    private object SingleWishMapper : Func1<GiftWishResponse, GiftWish> {
        override fun call(response: GiftWishResponse): GiftWish = response.toModel()
    }

    /**
     * Same conversion as SingleWishMapper, used by editWish.
     */
    private object EditedWishMapper : Func1<GiftWishResponse, GiftWish> {
        override fun call(response: GiftWishResponse): GiftWish = response.toModel()
    }
}
