/*
 * Each call builds an Rx chain on AuthService: the request runs on the IO scheduler, passes
 * through networkTransformer and is delivered on the main thread, and the subscription goes to
 * addSubscription. enter asks for a login URL and shows the loading dialog around it.
 * completeEnterByUrl and completeEnterWithCode finish entry and pass the mapped MyUser to
 * showUser, and resetFirstLogin reports only failures. All follow one error rule: an ApiException
 * keeps its code and message, and anything else is logged under the tag Network and turned into
 * code -1 with the generic loading-error text. Only enter treats code 75 as a signal rather than
 * an error.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Drives the login screen. It starts entry by login and finishes it by URL or by code and
 * confirmation. Every outcome is reported to LoginView.
 */
class EnterPresenter(view: LoginView) : BasePresenter<EnterPresenter.LoginView>(view){

    /**
     * One service proxy per presenter, shared by all four requests.
     */
    private val authService: AuthService = RestApi.createService(AuthService::class.java)

    /**
     * Shows the loading dialog first, then asks the server for a login URL for the given login.
     */
    fun enter(login: String) {
        // The dialog is shown before the chain is built, so it is up even if the request fails at
        // once.
        view.showLoadingDialog()

        // The dialog is closed in doOnUnsubscribe rather than in the callbacks, so it also closes
        // on error and when the subscription is dropped.
        authService.enter(login)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<String>() {
                // The URL may be null; it is passed to the view unchanged.
                override fun onSuccess(url: String?) {
                    view.showLoginUrl(url)
                }

                override fun onError(error: Throwable) {
                    // API code 75 is not shown as an error; the view is sent to onSkipTour
                    // instead.
                    if (error is ApiException) {
                        if (error.code == 75) {
                            view.onSkipTour()
                        } else {
                            view.showError(error.code, error.message)
                        }
                    }
                    else {
                        // Errors that are not ApiException are logged and replaced by a generic
                        // message with code -1, so the view always gets a code and text.
                        Log.d("Network", error.message, error)
                        // The text comes from the application context's resources, not from the
                        // view.
                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        // This ApiException only carries the code and text to the view; it is
                        // never thrown.
                        val apiException = ApiException(-1, errorMsg)
                        if (apiException.code == 75) {
                            view.onSkipTour()
                        } else {
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                }
            })
            .also { addSubscription(it) }
    }

    /**
     * Finishes entry with a URL. No loading dialog is shown, and the response is mapped through
     * EnterUserMapper.
     */
    fun completeEnterByUrl(url: String) {
        // An exception thrown in EnterUserMapper arrives in onError like a network error and is
        // split the same way.
        authService.completeEnter(url)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(EnterUserMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<MyUser>() {
                override fun onSuccess(user: MyUser?) {
                    // The non-null assertion holds because EnterUserMapper returns a non-null
                    // MyUser.
                    view.showUser(user!!)
                }

                // Same split as in enter, but code 75 has no special case here and is shown as an
                // error.
                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    }
                    else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        val apiException = ApiException(-1, errorMsg)
                        view.showError(apiException.code, apiException.message)
                    }
                }
            })
            .also { addSubscription(it) }
    }

    /**
     * Finishes entry with a code and its confirmation. The response is mapped through
     * CodeUserMapper.
     */
    fun completeEnterWithCode(code: String, confirmation: String) {

        // Same chain as completeEnterByUrl, but it sends both values and maps with CodeUserMapper;
        // no loading dialog is shown.
        authService.completeEnter(code, confirmation)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(CodeUserMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<MyUser>() {
                override fun onSuccess(user: MyUser?) {
                    // The !! throws on a null user, so showUser never receives null.
                    view.showUser(user!!)
                }

                // Code 75 is shown as an ordinary error here too.
                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    }
                    else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        val apiException = ApiException(-1, errorMsg)
                        view.showError(apiException.code, apiException.message)
                    }
                }
            })
            .also { addSubscription(it) }
    }

    /**
     * Сброс первого входа пользователя
     */

    fun resetFirstLogin() {
        // The server result is ignored; only failures reach the view.
        authService.resetFirstLogin()
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Boolean?>() {
                override fun onSuccess(reset: Boolean?) {

                }

                // Errors use the same split as the other requests, and code 75 has no special
                // case.
                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    }
                    else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        val apiException = ApiException(-1, errorMsg)
                        view.showError(apiException.code, apiException.message)
                    }
                }
            })
            .also { addSubscription(it) }
    }

    /**
     * Callbacks are invoked on the Android main thread.
     */
    interface LoginView : BaseView {

        /**
         * Called only after a successful completeEnterByUrl or completeEnterWithCode, and never
         * with null.
         */
        fun showUser(user: MyUser)

        /**
         * Called only from enter; the URL may be null.
         */
        fun showLoginUrl(url: String?)

        /**
         * Called only when enter fails with API code 75.
         */
        fun onSkipTour()

    }
}
