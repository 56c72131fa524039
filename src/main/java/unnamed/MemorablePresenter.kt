/*
 * Base presenter for saving a memorable date, where subclasses decide whether the save creates or
 * edits. saveMemorableDate formats the date, takes the Single from the subclass's requestMemorable
 * and sends it on the io scheduler. It converts the response to a MemorableDate model on the
 * computation scheduler and delivers the result to the view on the main thread. The view's loading
 * dialog is shown before the request and hidden after success or failure. The view interface also
 * carries onSkipTour, which the edit subclass calls after a delete.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import biz.cylevik.gifteka.data.network.services.MemorableDateService
import biz.cylevik.gifteka.models.MemorableDate
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import org.threeten.bp.ZonedDateTime
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.functions.Action0
import rx.functions.Func1
import rx.SingleSubscriber
import org.threeten.bp.format.DateTimeFormatter

abstract class MemorablePresenter(view: MemorablePresenter.MemorableView) : BasePresenter<MemorablePresenter.MemorableView>(view) {
    /**
     * One service instance per presenter, shared with subclasses for create, edit and delete
     * calls.
     */
    protected val service = RestApi.createService(MemorableDateService::class.java)

    fun saveMemorableDate(title: String, description: String, date: ZonedDateTime) {
        view.showLoadingDialog()
        // The date is sent as ISO_OFFSET_DATE_TIME text, which keeps date, time and UTC offset,
        // for example ending in +03:00.
        val dateStr = date.formatedString()
        requestMemorable(title, description, dateStr)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<MemorableDateResponse>())
                .observeOn(Schedulers.computation())
                .map(ResponseMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<MemorableDate>() {
                    override fun onSuccess(memorableDate: MemorableDate?) {
                        // The non-null assertion throws if the subscriber receives null.
                        view.showMemorableDate(memorableDate!!)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // Unlike the delete path, this reports error.message and passes true
                            // as the extra argument to showError.
                            view.showError(error.code, error.message, true)
                        } else {
                            Log.d("Network", error.message, error)
                            val apiError = ApiException(-1,
                                    MainApp.instance.applicationContext
                                            .getString(R.string.data_loading_error_message))
                            view.showError(apiError.code, apiError.message, true)
                        }
                    }
                })
    }

    /**
     * Subclasses return the network call for the given fields without subscribing; scheduling and
     * error handling stay in saveMemorableDate.
     */
    protected abstract fun requestMemorable(title: String, description: String, date: String): Single<BaseResponse<MemorableDateResponse>>

    protected fun ZonedDateTime.formatedString() = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /**
     * Stateless mapper kept as a single object so every save reuses it.
     */
    private object ResponseMapper : Func1<MemorableDateResponse, MemorableDate> {
        override fun call(response: MemorableDateResponse) = response.toModel()
    }

    interface MemorableView : BaseView {
        fun showMemorableDate(date: MemorableDate)
        fun onSkipTour()
    }
}
