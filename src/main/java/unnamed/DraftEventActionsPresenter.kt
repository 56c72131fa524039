/*
 * Each call builds an Rx chain on DraftEventService: the request runs on the IO scheduler, passes
 * through networkTransformer and is delivered to the view on the main thread, and the subscription
 * goes to addSubscription. showTab maps the response to a DraftEvent on the computation scheduler
 * and then to an EventViewModel for the view. removeDraftEvent wraps the delete in the loading
 * dialog and closes the screen once it succeeds. Both follow one error rule: an ApiException keeps
 * its server code and message, and anything else is logged under the tag Network and replaced by
 * code -1.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Presenter for draft events: loads one draft into the view and deletes drafts. Every failure
 * reaches the view as a code and message pair.
 */
class DraftEventActionsPresenter(view: EventActionsView) : EventActionsPresenter(view) {

    /**
     * One service proxy per presenter, shared by both requests.
     */
    private val draftEventService: DraftEventService = RestApi.createService(DraftEventService::class.java)

    /**
     * The given id is sent to getEvent as the draft's id.
     */
    override fun showTab(id: Int) {
        addSubscription(
                draftEventService.getEvent(id)
                        .subscribeOn(Schedulers.io())
                        .compose(networkTransformer())
                        .observeOn(Schedulers.computation())
                        .map { it.toModel() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<DraftEvent>() {
                            override fun onSuccess(draftEvent: DraftEvent?) {
                                // Throws if the mapped draft is null. The view never receives a
                                // null model.
                                view.showEventViewModel(EventViewModel.fromDraftEvent(draftEvent!!))
                            }

                            override fun onError(e: Throwable) {
                                if (e is ApiException) {
                                    view.showError(e.code, e.message)
                                } else {
                                    // Anything that is not an ApiException is only logged. The
                                    // view gets code -1 and the generic loading-error text instead
                                    // of the raw exception message.
                                    Log.d("Network", e.message, e)
                                    // This ApiException only carries the code and text to the
                                    // view; it is never thrown.
                                    val apiException = ApiException(
                                            -1,
                                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(apiException.code, apiException.message)
                                }
                            }
                        })
        )
    }

    /**
     * The dialog is shown before the request starts, so it covers the whole round trip.
     */
    fun removeDraftEvent(id: Int) {
        view.showLoadingDialog()
        // doAfterTerminate hides the dialog after onSuccess or onError has run, so onClose is
        // called while the dialog is still up. It does not run if the subscription is dropped
        // before a result arrives.
        addSubscription(
                draftEventService.remove(id)
                        .subscribeOn(Schedulers.io())
                        .compose(networkTransformer())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate { view.hideLoadingDialog() }
                        .subscribe(object : SingleSubscriber<Boolean?>() {
                            override fun onSuccess(res: Boolean?) {
                                // The screen closes on any successful response, whatever Boolean
                                // the server returns.
                                view.onClose()
                            }

                            // Same split as showTab: any error that is not an ApiException becomes
                            // code -1 with the generic loading-error text.
                            override fun onError(e: Throwable) {
                                if (e is ApiException) {
                                    view.showError(e.code, e.message)
                                } else {
                                    Log.d("Network", e.message, e)
                                    val apiException = ApiException(
                                            -1,
                                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(apiException.code, apiException.message)
                                }
                            }
                        })
        )
    }

}
