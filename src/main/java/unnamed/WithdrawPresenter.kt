/*
 * Drives the withdrawal flow for a WithdrawView. Each of the four public methods calls one service
 * endpoint on the io scheduler, passes the response through networkTransformer and, for the two
 * money calls, maps it to a WithdrawMoney on the computation scheduler. The result is then
 * delivered on the main thread. Every call shows the loading dialog first and hides it after
 * success or error, and each subscription goes to addSubscription. requestWithdraw hands the view
 * an id and a confirmation type, while resendWithdrawRequest and confirmWithdraw each take a guid.
 * Errors go through the same branch in all four methods.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.data.network.services.WithdrawMoneyResponse
import biz.cylevik.gifteka.data.network.services.WithdrawResponse
import biz.cylevik.gifteka.models.paypal.ConfirmationType
import biz.cylevik.gifteka.models.paypal.WithdrawMoney
import biz.cylevik.gifteka.models.toModel

import com.gifteka.R

import rx.SingleSubscriber
import rx.functions.Action0
import rx.functions.Func1
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WithdrawPresenter(view: WithdrawView) : BasePresenter<WithdrawPresenter.WithdrawView>(view) {

    /**
     * Created once per presenter and shared by all four calls.
     */
    private val paypalService = RestApi.createService(PaypalService::class.java)


    interface WithdrawView : BaseView {
        fun onWithdrawMoney(money: WithdrawMoney)

        fun showConfirmation(id: String, type: ConfirmationType)

        fun onWithdrawConfirmed(money: WithdrawMoney)

        fun onResendSuccess(id: String)
    }

    fun withdrawMoney(amount: Double, type: Int, receiverEmail: String) {
        // Paired with the hideLoadingDialog in doAfterTerminate, which runs after onSuccess or
        // onError, so the dialog closes on either outcome.
        view.showLoadingDialog()
        val s = paypalService.withdrawMoney(amount, type, receiverEmail)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<WithdrawMoneyResponse>())
                .observeOn(Schedulers.computation())
                .map(WithdrawMoneyMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
        val subscription = s
                .subscribe(object : SingleSubscriber<WithdrawMoney>() {

                    override fun onSuccess(result: WithdrawMoney?) {
                        // The !! throws if the mapped result is null.
                        view.onWithdrawMoney(result!!)
                    }

                    override fun onError(error: Throwable) {

                        // An ApiException passes its own code and message through. Any other error
                        // is logged under the tag "Network" and replaced by code -1 with the
                        // generic loading-error string.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            // The text comes from the application context, so it is available
                            // without asking the view for a context.
                            val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun requestWithdraw(amount: Double, type: Int, accountId: Int) {
        view.showLoadingDialog()
        // No mapper here: the raw WithdrawResponse reaches onSuccess, and only its id and
        // confirmation type are used.
        val s = paypalService.withdrawRequest(amount, type, accountId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<WithdrawResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
        val subscription = s
                .subscribe(object : SingleSubscriber<WithdrawResponse>() {

                    override fun onSuccess(result: WithdrawResponse?) {
                        val id = result!!.id
                        // parse must return a non-null type for this response; a null result makes
                        // the !! on the next line throw inside onSuccess.
                        val confirmationType = ConfirmationType.parse(result.confirmationType)
                        view.showConfirmation(id, confirmationType!!)
                    }

                    override fun onError(error: Throwable) {

                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun resendWithdrawRequest(guid: String) {
        view.showLoadingDialog()
        val s = paypalService.resendWithdrawRequest(guid)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<WithdrawResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
        val subscription = s
                .subscribe(object : SingleSubscriber<WithdrawResponse>() {

                    override fun onSuccess(result: WithdrawResponse?) {
                        // Only the id of the re-sent request reaches the view.
                        view.onResendSuccess(result!!.id)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    fun confirmWithdraw(guid: String, type: Int, email: String) {
        view.showLoadingDialog()
        // Has the same shape as withdrawMoney, except that it uses ConfirmWithdrawMapper and
        // reports through onWithdrawConfirmed.
        val s = paypalService.confirmWithdraw(guid, type, email)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<WithdrawMoneyResponse>())
                .observeOn(Schedulers.computation())
                .map(ConfirmWithdrawMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { view.hideLoadingDialog() })
        val subscription = s
                .subscribe(object : SingleSubscriber<WithdrawMoney>() {

                    override fun onSuccess(result: WithdrawMoney?) {
                        view.onWithdrawConfirmed(result!!)
                    }

                    override fun onError(error: Throwable) {

                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(subscription)
    }

    /**
     * Stateless singleton mappers. Both delegate to toModel, so they map the same response to the
     * same kind of WithdrawMoney.
     */
    private object WithdrawMoneyMapper : Func1<WithdrawMoneyResponse, WithdrawMoney> {

        override fun call(response: WithdrawMoneyResponse): WithdrawMoney {
            return response.toModel()
        }
    }

    private object ConfirmWithdrawMapper : Func1<WithdrawMoneyResponse, WithdrawMoney> {

        override fun call(response: WithdrawMoneyResponse): WithdrawMoney {
            return response.toModel()
        }
    }
}
