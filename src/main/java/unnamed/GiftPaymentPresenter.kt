/*
 * Runs the payment screen's requests: it sends money-gift and direct chip-in requests, loads
 * balances, and reports results or errors to the attached view. Each request starts on the io
 * scheduler and passes through networkTransformer. The response is then mapped on the computation
 * scheduler and reaches the view on the main thread. All three requests share the same error
 * handling, which turns any failure that is not an ApiException into one with code -1 and a
 * localized loading-error message. Every subscription is handed to addSubscription from the base
 * presenter.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.BalancesService
import biz.cylevik.gifteka.data.network.services.GiftsService
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.paypal.Balance
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GiftPaymentPresenter(view: PaymentView) : BasePresenter<GiftPaymentPresenter.PaymentView>(view) {
    /**
     * Both service proxies are built once per presenter and reused by every request.
     */
    private val giftsService = RestApi.createService(GiftsService::class.java)
    private val balancesService = RestApi.createService(BalancesService::class.java)

    /**
     * The loading dialog is shown before the request, and doAfterTerminate hides it after the
     * subscriber has handled either success or failure.
     */
    fun giveMoney(giftId: Int, account: String?, amount: String, balanceId: Int) {
        view.showLoadingDialog()
        val subscription = giftsService.giveMoneyGift(giftId, account, amount, balanceId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(GiftModelMapper::map)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<Gift?>() {
                    override fun onSuccess(value: Gift?) {
                        view.showGift(value!!)
                    }

                    override fun onError(error: Throwable) {
                        // An ApiException keeps its own code and message. Any other throwable is
                        // logged at debug level under the "Network" tag and replaced by a generic
                        // message.
                        when (error) {
                            is ApiException ->
                                view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(apiException.code, apiException.message)
                            }
                        }

                    }
                })
        addSubscription(subscription)
    }

    /**
     * Follows the same request flow as giveMoney, but shows no loading dialog, maps the response
     * with GiftResponseMapper, and passes accountTitle to the view along with the resulting gift.
     */
    fun directChipIn(giftId: Int, account: String?, amount: String, balanceId: Int, accountTitle: String) {
        val subscription = giftsService.directChipInMoney(giftId, account, amount, balanceId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(GiftResponseMapper::map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Gift?>() {
                    override fun onSuccess(value: Gift?) {
                        view.showGiftWithAccount(value!!, accountTitle)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException ->
                                view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(apiException.code, apiException.message)
                            }
                        }

                    }
                })
        addSubscription(subscription)
    }

    /**
     * Fetches balances without a loading dialog. BalanceListMapper keeps a null list null, and
     * onSuccess asserts the list is non-null before passing it to the view.
     */
    fun loadBalances() {
        val subscription = balancesService.getBalances()
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(BalanceListMapper::map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<Balance>?>() {
                    override fun onSuccess(value: List<Balance>?) {
                        view.showBalances(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException ->
                                view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiException = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(apiException.code, apiException.message)
                            }
                        }

                    }
                })
        addSubscription(subscription)
    }

    /**
     * Result callbacks, each called on the main thread after a request succeeds.
     */
    interface PaymentView : BaseView {
        fun showGift(gift: Gift)
        fun showGiftWithAccount(gift: Gift, accountTitle: String)
        fun showBalances(balances: List<Balance>)
    }
}
