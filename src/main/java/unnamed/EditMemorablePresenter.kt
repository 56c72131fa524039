/*
 * Presenter for editing an existing memorable date, fixed by memorableId for the life of the
 * instance. Saving goes through the inherited saveMemorableDate, which calls requestMemorable here
 * to issue an edit. deleteMemorableDate runs its own Rx chain against the same service: it shows
 * the loading dialog, deletes on the io scheduler, and reports back on the main thread. It then
 * either calls onSkipTour on the view or shows an error.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import com.gifteka.R
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.functions.Action0
import rx.SingleSubscriber

class EditMemorablePresenter(view: MemorablePresenter.MemorableView, private val memorableId: Int) : MemorablePresenter(view) {
    override fun requestMemorable(title: String, description: String, date: String): Single<BaseResponse<MemorableDateResponse>> {
        // Every save from this presenter edits the same record, whose id was given at
        // construction.
        return service.edit(memorableId, title, description, date)
    }

    fun deleteMemorableDate() {
        // hideLoadingDialog is passed to doAfterTerminate below; onSuccess and onError themselves never hide
        // it.
        view.showLoadingDialog()
        service.delete(memorableId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // Called on any successful delete, whatever the Boolean value is,
                        // including false or null.
                        view.onSkipTour()
                    }

                    override fun onError(error: Throwable) {
                        // Server errors keep their own code and originalMessage; any other failure
                        // is logged and shown as code -1 with the generic localized loading-error
                        // text.
                        if (error is ApiException) {
                            view.showError(error.code, error.originalMessage)
                        } else {
                            Log.d("Network", error.message, error)
                            val apiError = ApiException(-1,
                                    MainApp.instance.applicationContext
                                            .getString(R.string.data_loading_error_message))
                            view.showError(apiError.code, apiError.originalMessage)
                        }
                    }

                })
    }
}
