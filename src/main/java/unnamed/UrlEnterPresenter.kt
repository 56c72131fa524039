/*
 * Completes a user entry from a URL and can reset the first-login flag, each through the auth
 * service. Both requests run on an IO scheduler and pass through networkTransformer. Failures
 * reach the view through showError. completeEnterByUrl maps the response to MyUser with
 * UrlUserMapper and passes it to showUser. Each subscription is registered through
 * addSubscription.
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
 * Finishes entry from a URL alone, without the enter step that EnterPresenter runs first.
 */
class UrlEnterPresenter(view: UrlEnterView) : BasePresenter<UrlEnterPresenter.UrlEnterView>(view){

    private val authService: AuthService = RestApi.createService(AuthService::class.java)

    fun completeEnterByUrl(url: String) {
        authService.completeEnter(url)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(UrlUserMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<MyUser>() {
                override fun onSuccess(user: MyUser?) {
                    view.showUser(user!!)
                }

                override fun onError(error: Throwable) {
                    // API errors pass their own code and message to the view.
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    }
                    else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                        // Other failures are logged under the Network tag and shown with code -1
                        // and a generic loading-error string.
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
        authService.resetFirstLogin()
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Boolean?>() {
                // Success needs no view update, so only failures reach the view.
                override fun onSuccess(reset: Boolean?) {

                }

                override fun onError(error: Throwable) {
                    // Same error split as completeEnterByUrl: API codes pass through, anything
                    // else becomes code -1.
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

    interface UrlEnterView : BaseView {

        fun showUser(user: MyUser)

    }
}
