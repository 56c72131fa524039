/*
 * Runs the account settings actions. Each public method sends one request through a service from
 * RestApi, runs it on the I/O scheduler, passes it through networkTransformer, and reports the
 * result to the AccountSettingsView on the Android main thread. Facebook bind and unbind replace
 * the user stored in AuthManager with the server's mapped copy. Currency and culture changes store
 * a copy of the current user with only that field changed. Errors are handled the same way
 * everywhere: an ApiException reaches view.showError with its own code and message, and any other
 * throwable is logged and shown as code -1 with a generic localized message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.BalancesService
import biz.cylevik.gifteka.data.network.services.PaypalService
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.data.network.services.RefundMoneyResponse
import biz.cylevik.gifteka.models.Culture
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class AccountSettingsPresenter : BasePresenter<AccountSettingsPresenter.AccountSettingsView> {

    /**
     * Each service proxy is built once per presenter, and every method uses exactly one of them:
     * auth for Facebook, email and phone; paypal for refunds; balances for currency and balance;
     * profile for culture.
     */
    private val authService = RestApi.createService(AuthService::class.java)
    private val paypalService = RestApi.createService(PaypalService::class.java)
    private val balancesService = RestApi.createService(BalancesService::class.java)
    private val profileService = RestApi.createService(ProfileService::class.java)

    /**
     * The view given here is the `view` that every callback below talks to, reached through
     * BasePresenter.
     */
    constructor(view: AccountSettingsView) : super(view)

    /**
     * Links a Facebook account with the given token. BindUserMapper turns the response into a
     * MyUser before the last switch to the Android main thread, so the callbacks get a ready
     * model. The subscription goes to addSubscription, as it does in unbindFacebook, refundMoney,
     * setDefaultCurrency, setCulture and loadConvertedBalance.
     */
    fun bindFacebook(token: String) {
        authService.bindFacebook(token)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(RxSchedulers.mainThread())
                .map(BindUserMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<MyUser>() {
                    override fun onSuccess(value: MyUser?) {
                        // The stored user is replaced before the view hears of the change, so
                        // anything reading AuthManager.getCurrentUser() from setFacebookLinked already
                        // sees the linked account.
                        AuthManager.setCurrentUser(value)
                        view.setFacebookLinked(true)
                    }

                    // Only errors whose class is ApiException keep their server code and message.
                    // Anything else, such as a network exception, is folded into the generic error
                    // below.
                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                // The original throwable is logged under the "Network" tag only
                                // here, because the view receives just the replacement message.
                                Log.d("Network", error.message, error)
                                // Code -1 marks an error that did not come from an ApiException.
                                // The message comes from the app's string resources, so it follows
                                // the device language.
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    /**
     * Unlinks Facebook for the given user id and token. UnbindUserMapper then maps the response to
     * the updated MyUser.
     */
    fun unbindFacebook(userId: String, token: String) {
        authService.unBindFacebook(userId, token)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(RxSchedulers.mainThread())
                .map(UnbindUserMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<MyUser>() {
                    override fun onSuccess(value: MyUser?) {
                        // These steps run in a fixed order: FacebookAuth.logOut2, then storing the
                        // returned user, then telling the view the link is gone. By the time
                        // setFacebookLinked(false) runs, AuthManager already holds the unlinked
                        // user.
                        FacebookAuth.logOut2()
                        AuthManager.setCurrentUser(value)
                        view.setFacebookLinked(false)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    /**
     * Sends a new email address, and the server answers with a String that is then shown. The
     * loading dialog opens before the request is made, and doAfterTerminate closes it after either
     * onSuccess or onError.
     */
    fun updateEmail(email: String) {
        view.showLoadingDialog()
        authService.updateEmail(email)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<String>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<String>() {
                    override fun onSuccess(value: String?) {
                        // The `!!` means a null body from the server throws inside onSuccess
                        // instead of reaching showEmail.
                        view.showEmail(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
    }

    /**
     * Confirms the email change from a URL. Only success matters: the MyUserResponse body is
     * ignored, and the view just hears onEmailConfirmed. Of the two observeOn calls, the later one
     * decides the thread, so the callbacks run on the Android main thread.
     */
    fun confirmUpdateEmail(url: String) {
        view.showLoadingDialog()
        authService.confirmUpdateEmail(url)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<MyUserResponse>() {
                    override fun onSuccess(value: MyUserResponse?) {
                        view.onEmailConfirmed()
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
    }

    /**
     * Confirms the email change with a code and token instead of a URL. It ends the same way as
     * confirmUpdateEmail, with the response body ignored and onEmailConfirmed on success.
     */
    fun confirmUpdateEmailByCode(code: String, token: String) {
        view.showLoadingDialog()
        authService.confirmUpdateEmailByCode(code, token)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<MyUserResponse>() {
                    override fun onSuccess(value: MyUserResponse?) {
                        view.onEmailConfirmed()
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
    }

    /**
     * Sends a new phone number and shows the String the server returns. The loading dialog is
     * opened and closed the same way as in updateEmail.
     */
    fun updatePhone(phone: String) {
        view.showLoadingDialog()
        authService.updatePhone(phone)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<String>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<String>() {
                    override fun onSuccess(value: String?) {
                        // A null body throws here instead of reaching showPhone.
                        view.showPhone(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
    }

    /**
     * Confirms the phone change with a code and token. The response is not read; success only
     * triggers onPhoneConfirmed.
     */
    fun confirmUpdatePhone(code: String, token: String) {
        view.showLoadingDialog()
        authService.confirmUpdatePhone(code, token)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<MyUserResponse>() {
                    override fun onSuccess(value: MyUserResponse?) {
                        view.onPhoneConfirmed()
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
    }

    /**
     * Asks for a refund for the given account id. RefundMoneyMapper's result is declared nullable,
     * so the subscriber is typed RefundMoney? to carry it through.
     */
    fun refundMoney(accountId: Int) {
        paypalService.refundMoney(accountId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<RefundMoneyResponse>())
                .observeOn(RxSchedulers.mainThread())
                .map(RefundMoneyMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<RefundMoney?>() {
                    override fun onSuccess(value: RefundMoney?) {
                        // A null mapped refund throws here instead of reaching showRefundMoney.
                        view.showRefundMoney(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    fun setDefaultCurrency(currency: Currency) {
        // The server answers with an Int currency id. CurrencyParser turns it into a Currency,
        // then CurrencyUpdater writes it into AuthManager.getCurrentUser(). Both steps finish before
        // the view is called, so showCurrency runs after the stored user already holds the new
        // currency.
        balancesService.setDefaultCurrency(currency.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Int>())
                .observeOn(RxSchedulers.mainThread())
                .map(CurrencyParser)
                .doOnSuccess(CurrencyUpdater)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Currency>() {
                    override fun onSuccess(value: Currency?) {
                        view.showCurrency(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    /**
     * Sends the culture id, and the server answers with a Boolean that is never read. Any success
     * counts as applied, and the view is shown the Culture passed in, not a value parsed from the
     * response.
     */
    fun setCulture(culture: Culture) {
        profileService.setCulture(culture.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // Unlike the Facebook flows, the view is told first and the stored user is
                        // updated afterwards. The `!!` on getCurrentUser requires a user to be in
                        // AuthManager.
                        view.showCulture(culture)
                        AuthManager.setCurrentUser(AuthManager.getCurrentUser()!!.copy(defaultCulture = culture))
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> {
                                // Every failure calls resetCulture before showError, whether or
                                // not it was an ApiException, so the view never keeps an unsent
                                // culture without also being reset.
                                view.resetCulture()
                                view.showError(error.code, error.message)
                            }
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.resetCulture()
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    /**
     * Asks the server for the balance converted into the given currency id. The server returns
     * only a Double, so the same Currency argument is passed to showBalance alongside it. For
     * example, a reply of 12.5 for a currency with id 3 becomes showBalance(12.5, that currency).
     */
    fun loadConvertedBalance(currency: Currency) {
        balancesService.getConvertedBalance(currency.id)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<Double>())
                .observeOn(RxSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Double>() {
                    override fun onSuccess(value: Double?) {
                        view.showBalance(value!!, currency)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> view.showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val generalError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                view.showError(generalError.code, generalError.message)
                            }
                        }
                    }
                })
                .apply { addSubscription(this) }
    }

    /**
     * These are the callbacks the presenter drives, along with showError, showLoadingDialog and
     * hideLoadingDialog from BaseView. Every call reaches the view on the Android main thread.
     */
    interface AccountSettingsView : BaseView {
        fun showEmail(email: String)
        fun showPhone(phone: String)
        fun showRefundMoney(refundMoney: RefundMoney)
        fun showCurrency(currency: Currency)
        fun showCulture(culture: Culture)
        fun showBalance(balance: Double, currency: Currency)
        fun setFacebookLinked(linked: Boolean)
        fun resetCulture()
        fun onEmailConfirmed()
        fun onPhoneConfirmed()
    }

}
