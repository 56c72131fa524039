/*
 * Base presenter for saving an event: uploadImageAndCreate first uploads an optional image through
 * MediaUploader, then copies the returned image id into the create request. It then passes the
 * request to the subclass's createEvent and reports the result or error to the EventView on the
 * main thread. Subclasses reach the draft or regular service through the protected getters, and
 * the isDraft flag is fixed when the presenter is built.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.data.network.services.EventCreateRequest
import biz.cylevik.gifteka.data.network.services.EventService
import com.gifteka.R
import java.io.File
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

abstract class BaseEventPresenter(private val context: Context, view: BaseEventPresenter.EventView, private val isDraft: Boolean) :
    BasePresenter<BaseEventPresenter.EventView>(view) {
    private val eventService: EventService = RestApi.createService(EventService::class.java)
    private val draftEventService: DraftEventService = RestApi.createService(DraftEventService::class.java)

    interface EventView : BaseView {
        fun showEvent(event: EventViewModel)

        fun onEventSaved(event: EventViewModel)
    }

    fun isDraft(): Boolean = isDraft

    protected fun getEventService(): EventService {
        return eventService
    }

    protected fun getDraftEventService(): DraftEventService {
        return draftEventService
    }

    /**
     * The loading dialog is hidden only by doOnUnsubscribe below, not in onSuccess or onError.
     */
    fun uploadImageAndCreate(file: File?, request: EventCreateRequest) {
        view.showLoadingDialog()
        addSubscription(MediaUploader
            .uploadImage(context, file)
            .observeOn(RxSchedulers.io())
            .flatMap { image ->
                if (image != null) {
                    request.putImageId(image.id)
                }
                // The subclass Single becomes the chain's result, so upload errors and create
                // errors both reach onError.
                createEvent(request)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<EventViewModel>() {
                override fun onSuccess(event: EventViewModel?) {
                    view.onEventSaved(event!!)
                }

                override fun onError(error: Throwable) {
                    // ApiException keeps its own code and message; any other throwable is logged
                    // and shown as a generic localized message with code -1.
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.getApplicationContext()
                            .getString(R.string.data_loading_error_message)
                        val data = ApiException(-1, errorMsg)
                        view.showError(data.code, data.message)
                    }
                }
            }))
    }

    /**
     * Called on the io scheduler after the upload, with the image id already in the request if an
     * image came back.
     */
    protected abstract fun createEvent(request: EventCreateRequest): Single<EventViewModel>
}
