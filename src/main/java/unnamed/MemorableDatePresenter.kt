/*
 * Loads memorable dates page by page and deletes them over the network, passing results or errors
 * to a view. Subclasses only choose which service call fetches a page, through getDates. loadDates
 * runs that call on the io scheduler, maps the responses to models on the computation scheduler
 * and delivers them on the main thread. Errors other than ApiException are logged and shown with
 * code -1 and a generic loading message.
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
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

abstract class MemorableDatePresenter(view: MemorableDateView) : BasePresenter<MemorableDatePresenter.MemorableDateView>(view) {

    /**
     * Created once per presenter, and subclasses reach it through service.
     */
    private val memorableDateService = RestApi.createService(MemorableDateService::class.java)

    protected val service
        get() = memorableDateService

    /**
     * Offset 0 means the first page. Every request asks for PAGE_SIZE items, so the second page
     * starts at offset 20.
     */
    fun loadDates(offset: Int = 0) {
        getDates(offset, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(DatesMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<MemorableDate>>() {
                    override fun onSuccess(value: List<MemorableDate>?) {
                        // The mapped list is passed on as it is, so an empty page still reaches
                        // showDates.
                        view.showDates(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.originalMessage)
                            else -> {
                                Log.d("Network", error.message, error)
                                val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                // Wrapping the error in ApiException reuses its code and message
                                // pair, so both error kinds reach showError the same way.
                                val unknown = ApiException(-1, errorMsg)
                                view.showError(unknown.code, unknown.originalMessage)
                            }
                        }
                    }
                })
    }

    fun deleteDate(memorableDate: MemorableDate) {
        // The loading dialog is shown before the request, and doAfterTerminate hides it on success
        // and on error alike.
        view.showLoadingDialog()
        memorableDateService.delete(memorableDate.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // The returned Boolean is not checked, so any success removes the date
                        // passed in.
                        view.showDeleted(memorableDate)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.originalMessage)
                            else -> {
                                Log.d("Network", error.message, error)
                                val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                val unknown = ApiException(-1, errorMsg)
                                view.showError(unknown.code, unknown.originalMessage)
                            }
                        }
                    }

                })
    }

    protected abstract fun getDates(offset: Int, limit: Int): Single<BaseResponse<List<MemorableDateResponse>>>

    companion object {
        private const val PAGE_SIZE = 20
    }

    interface MemorableDateView : BaseView {

        fun showDates(memorableDates: List<MemorableDate>)

        fun showDeleted(memorableDate: MemorableDate)

    }
}
