/*
 * Shared add and edit workflow for gifts, with subclasses supplying the network calls through the
 * two abstract request methods. uploadImage and editGift first upload an optional file with
 * MediaUploader, then chain the gift request using the resulting image id. They show a loading
 * dialog until the chain ends. addGift skips the upload and uses an Image that already has an id.
 * All three report to the GiftUploadView on the main thread and turn any non-API error into code
 * -1 with a generic loading-error message.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.content.Image
import com.gifteka.R
import java.io.File
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

abstract class GiftUploadPresenter(view: GiftUploadPresenter.GiftUploadView) : BasePresenter<GiftUploadPresenter.GiftUploadView>(view) {

    protected abstract fun addGiftRequest(
            eventId: Int,
            title: String,
            description: String?,
            imageId: Int?,
            price: String?,
            url: String?
    ): Single<GiftViewModel>

    protected abstract fun editGiftRequest(
            giftId: Int,
            eventId: Int,
            title: String,
            description: String?,
            imageId: Int?,
            price: String?,
            url: String?
    ): Single<GiftViewModel>

    /**
     * Read by subclasses when they build a request. DraftGiftUploadPresenter sends its id;
     * GiftPresenter does not send it.
     */
    var currency: Currency = Currency.DEFAULT_CURRENCY

    /**
     * Uploads the file first, then adds the gift referencing the uploaded image.
     */
    fun uploadImage(context: Context, eventId: Int, title: String, description: String?, file: File?, price: String?, url: String?) {
        view.showLoadingDialog()

        val single = MediaUploader.uploadImage(context, file)
                .observeOn(RxSchedulers.io())
                .flatMap { image ->
                    val imageId = image?.id
                    addGiftRequest(eventId, title, description, imageId, price, url)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }

        single.subscribe(object : SingleSubscriber<GiftViewModel>() {
            override fun onSuccess(value: GiftViewModel?) {
                view.onGiftAdded(value!!)
            }

            override fun onError(error: Throwable) {
                // Server errors keep their own code and message. Anything else is logged, then
                // shown as code -1 with a generic string.
                if (error is ApiException) {
                    view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    val response = ApiException(
                            code = -1,
                            originalMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                    )
                    view.showError(response.code, response.message)
                }
            }
        })
    }

    /**
     * Shows no loading dialog and uploads nothing, because the image already has an id.
     */
    fun addGift(eventId: Int, title: String, description: String?, image: Image?, price: String?, url: String?) {
        val single = addGiftRequest(eventId, title, description, image?.id, price, url)
                .observeOn(AndroidSchedulers.mainThread())

        single.subscribe(object : SingleSubscriber<GiftViewModel>() {
            override fun onSuccess(value: GiftViewModel?) {
                // The caller's Image object is put on the result before the view receives it.
                value?.setImage(image)
                view.onGiftAdded(value!!)
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    val response = ApiException(
                            code = -1,
                            originalMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                    )
                    view.showError(response.code, response.message)
                }
            }
        })
    }

    fun editGift(
            context: Context,
            eventId: Int,
            giftId: Int,
            title: String,
            description: String?,
            image: Image?,
            file: File?,
            price: String?,
            url: String?
    ) {
        view.showLoadingDialog()

        // Same chain as uploadImage, except the edit request is sent and the current image is kept
        // when no new one comes back.
        val single = MediaUploader.uploadImage(context, file)
                .observeOn(RxSchedulers.io())
                .flatMap {
                    // Falls back to the already attached image when the upload yields none
                    editGiftRequest(giftId, eventId, title, description, (it ?: image)?.id, price, url)
                }
                .observeOn(RxSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }

        // Same error mapping as the add paths, but success goes to onGiftEdited.
        single.subscribe(object : SingleSubscriber<GiftViewModel>() {
            override fun onSuccess(value: GiftViewModel?) {
                view.onGiftEdited(value!!)
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    val response = ApiException(
                            code = -1,
                            originalMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                    )
                    view.showError(response.code, response.message)
                }
            }
        })
    }

    /**
     * Callbacks for a finished add or edit; errors and the loading dialog come through BaseView.
     */
    interface GiftUploadView : BaseView {
        fun onGiftAdded(gift: GiftViewModel)

        fun onGiftEdited(gift: GiftViewModel)
    }
}
