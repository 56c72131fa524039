/*
 * Runs the top-up and payment-approval requests for a PaymentView. Each method calls
 * PaypalService, maps the response to a model and reports back to the view given to BasePresenter.
 * Both chains call the network on the io scheduler, apply networkTransformer, map on the
 * computation scheduler, and then switch to the Android main thread before the view is touched.
 * Each subscription goes to addSubscription.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.models.paypal.AppendMoney
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class PaymentPresenter(view: PaymentView) : BasePresenter<PaymentPresenter.PaymentView>(view) {

    /**
     * Created once per presenter by RestApi.createService and shared by both requests.
     */
    private val paypalService = RestApi.createService(PaypalService::class.java)

    /**
     * Requests a top-up of amount; id is handed to the service unchanged and may be null.
     */
    fun appendMoney(amount: Double, id: Int?) {
        // The first observeOn puts the AppendMoneyMapper conversion on the computation scheduler.
        // The second lets onSuccess and onError call the view on the UI thread.
        addSubscription(paypalService.appendMoney(amount, id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(AppendMoneyMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<AppendMoney>() {
                    override fun onSuccess(value: AppendMoney?) {
                        view.showAppendMoney(value!!)
                    }

                    override fun onError(error: Throwable) {
                        // An ApiException keeps its own code and message. Any other Throwable is
                        // logged and shown as code -1 with the data_loading_error_message text.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                }))
    }

    /**
     * Same pipeline and error handling as appendMoney. It sends approveUrl to the service and
     * delivers the mapped ApprovePayment to showApprovePayment.
     */
    fun approvePayment(approveUrl: String) {
        addSubscription(paypalService.approvePayment(approveUrl)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(ApprovePaymentMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<ApprovePayment>() {
                    override fun onSuccess(value: ApprovePayment?) {
                        view.showApprovePayment(value!!)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                }))
    }

    /**
     * Screen contract; the showError the presenter calls is inherited from BaseView.
     */
    interface PaymentView : BaseView {
        fun showAppendMoney(appendMoney: AppendMoney)
        fun showApprovePayment(approvePayment: ApprovePayment)
    }
}
