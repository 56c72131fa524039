/*
 * Fetches the user's balance converted into a chosen currency, and asks the server to refund money
 * for an easy link, sending results and errors to a BalanceView. Each call builds an RxJava Single
 * that runs its request on the io scheduler and passes it through networkTransformer. It then
 * switches to the main thread before touching the view. Both subscriptions are handed to
 * addSubscription. Failures reach the view as a code and message: an ApiException keeps its own,
 * and anything else becomes code -1 with a localized loading-error text.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.BalancesService
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class BalancePresenter(view: BalanceView) : BasePresenter<BalancePresenter.BalanceView>(view) {

    /**
     * Service proxies are created once per presenter and reused by every request it makes.
     */
    private val balancesService = RestApi.createService(BalancesService::class.java)
    private val paypalService = RestApi.createService(PaypalService::class.java)

    /**
     * Sets only the subscribe scheduler and the network transform, so callers add their own
     * observeOn before updating views, as loadConvertedBalance does.
     */
    private fun getConvertedBalance(currency: Currency): Single<Double> {
        return balancesService.getConvertedBalance(currency.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
    }

    fun loadConvertedBalance(currency: Currency) {
        getConvertedBalance(currency)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: SingleSubscriber<Double>() {
                    override fun onSuccess(balance: Double) {
                        view.showBalance(balance)
                    }

                    // Non-API errors are logged and wrapped in an ApiException with code -1, so
                    // the view receives the same code-and-message shape either way.
                    override fun onError(error: Throwable) {
                        if(error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                })
                .also { addSubscription(it) }
    }

    fun refundMoney(easyLinkId: Int) {
        // The response is converted with toModel on the computation scheduler, and only the
        // resulting RefundMoney is delivered on the main thread.
        paypalService.refundMoney(easyLinkId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map { it.toModel() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<RefundMoney>() {

                    override fun onSuccess(moneyAmount: RefundMoney) {

                    }

                    // Same mapping as loadConvertedBalance: server errors keep their code and
                    // message, and others become code -1 with the generic loading-error text.
                    override fun onError(error: Throwable) {
                        if(error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                })
                .also { addSubscription(it) }
    }

    /**
     * Adds only the balance callback; showError, used for failures, comes from BaseView.
     */
    interface BalanceView: BaseView {
        fun showBalance(balance: Double)
    }
}
