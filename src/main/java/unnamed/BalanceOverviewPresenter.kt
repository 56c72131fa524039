/*
 * Fetches balances, transactions, a currency-converted balance and refunds over the network and
 * passes each outcome to a BalanceView. Each chain runs the call on the io scheduler, passes it
 * through networkTransformer, and maps the result on computation before delivery. Every failure
 * ends in showError: an ApiException keeps its own code and message, while anything else is logged
 * and becomes code -1 with the generic loading text. loadOverview and loadBalancesAndTransactions
 * zip several requests and give them 2 seconds in total.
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
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.paypal.Transaction
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Presenter for the balance screen. Each load is handed to addSubscription, and every result or
 * failure is delivered to the view on the main thread.
 */
class BalanceOverviewPresenter(view: BalanceView) : BasePresenter<BalanceOverviewPresenter.BalanceView>(view) {

    /**
     * Both services are created once per presenter and shared by all of its requests.
     */
    private val balancesService = RestApi.createService(BalancesService::class.java)
    private val paypalService = RestApi.createService(PaypalService::class.java)

    /**
     * Runs on io and maps on computation. BalanceMapper turns a null body into an empty list, so
     * this never emits null.
     */
    private fun getBalances(): Single<List<Balance>> = balancesService.getBalances()
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.computation())
            .map(BalanceMapper)

    /**
     * Requests a refund for the given id. RefundMapper turns the response into the RefundMoney
     * that showRefund receives.
     */
    fun refund(id: Int) {
        addSubscription(paypalService.refundMoney(id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map(RefundMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<RefundMoney>() {
                    override fun onSuccess(value: RefundMoney?) {
                        // A success is expected to carry a refund, and a null value would throw
                        // here.
                        view.showRefund(value!!)
                    }

                    override fun onError(error: Throwable) {
                        // An ApiException carries a server code and text. Any other failure is
                        // logged and reported as code -1 with the generic loading message, so the
                        // view always gets both.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            // The text is read from the application context, not from the view.
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val apiError = ApiException(-1, errorMsg)
                            view.showError(apiError.code, apiError.message)
                        }
                    }
                }))
    }

    /**
     * Has no observeOn, so whichever thread delivers this result, loadOverview's zip decides where
     * the combined value is observed.
     */
    private fun getConvertedBalance(currency: Currency): Single<Double> = balancesService.getConvertedBalance(currency.id)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())

    /**
     * Loads only the converted balance for the given currency, independently of the overview.
     */
    fun loadConvertedBalance(currency: Currency) {
        // Subscribes directly, without a zip or timeout, so the value goes straight to
        // showConvertedBalance. A null value would throw at the !! below.
        addSubscription(balancesService.getConvertedBalance(currency.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Double>() {
                    override fun onSuccess(value: Double?) {
                        view.showConvertedBalance(value!!)
                    }

                    // Same mapping as refund: an ApiException passes through, and any other
                    // failure becomes code -1.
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
     * Same scheduling as getBalances. It supplies the transaction list for both zipped loads.
     */
    private fun getTransactions(): Single<List<Transaction>> = balancesService.getTransactions()
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.computation())
            .map(TransactionMapper)

    /**
     * The three requests run together, and the overview is shown only when all three succeed. The
     * first error cancels the other two and goes to onError.
     */
    fun loadOverview(currency: Currency) {
        // TripleCombiner keeps argument order (converted balance, balances, transactions), which
        // is the order onSuccess reads as first, second and third.
        addSubscription(Single.zip(getConvertedBalance(currency),
                getBalances(),
                getTransactions(),
                TripleCombiner)
                .timeout(2, TimeUnit.SECONDS)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Triple<Double?, List<Balance>?, List<Transaction>?>>() {
                    // A timeout raises a TimeoutException, not an ApiException. So when the three
                    // results are not all in after 2 seconds, the view gets code -1 and the
                    // generic loading message.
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

                    override fun onSuccess(value: Triple<Double?, List<Balance>?, List<Transaction>?>?) {
                        // The lists are never null because both mappers fall back to empty lists.
                        // The converted balance is passed on even when null.
                        view.showOverview(value!!.first, value.second!!, value.third!!)
                    }
                }))
    }

    /**
     * Same as loadOverview but without the converted balance, and with the same 2-second limit and
     * error mapping.
     */
    fun loadBalancesAndTransactions() {
        // PairCombiner keeps the order balances, then transactions, which onSuccess reads as first
        // and second.
        addSubscription(Single.zip(getBalances(), getTransactions(), PairCombiner)
                .timeout(2, TimeUnit.SECONDS)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Pair<List<Balance>?, List<Transaction>?>>() {
                    // As in loadOverview, hitting the 2-second limit ends here as code -1.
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

                    override fun onSuccess(value: Pair<List<Balance>?, List<Transaction>?>?) {
                        // No converted balance is loaded here, so the overview gets none
                        view.showOverview(null, value?.first!!, value!!.second!!)
                    }
                }))
    }

    /**
     * Errors arrive through showError from BaseView as a code and a message.
     */
    interface BalanceView : BaseView {
        /**
         * balance is nullable because loadBalancesAndTransactions always passes null. Both lists
         * are asserted non-null before this is called.
         */
        fun showOverview(balance: Double?, balances: List<Balance>, transactions: List<Transaction>)
        fun showRefund(refundMoney: RefundMoney)
        /**
         * Called only from loadConvertedBalance. loadOverview hands its converted value to
         * showOverview instead.
         */
        fun showConvertedBalance(balance: Double)
    }
}
