/*
 * Logs the user out in a fixed order. It shows the loading dialog, logs out of Facebook and
 * unregisters the device. Only inside the unregisterDevice callback does it call the auth
 * service's exit on an IO scheduler. The dialog is hidden when that subscription ends, and success
 * calls onLoggedOut.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class LogoutPresenter(view: LogoutView) : BasePresenter<LogoutPresenter.LogoutView>(view) {

    private val authService: AuthService

    private val runner : FirebaseTokenRegistrar

    init {
        this.authService = RestApi.createService(AuthService::class.java)
        this.runner = FirebaseTokenRegistrar()
    }

    fun logout() {
        view.showLoadingDialog()

        FacebookAuth.logOut2()

        runner.unregisterDevice {
            authService.exit()
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(response: BaseResponse<Any>?) {
                        view.onLoggedOut()
                    }

                    override fun onError(error: Throwable) {
                        // API errors keep their own code and message.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        }
                        else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            // Other failures are logged under the Network tag and shown with code
                            // -1 and a generic loading-error string.
                            val apiException = ApiException(-1, errorMsg)
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        }
    }

    interface LogoutView : BaseView {

        fun onLoggedOut()

    }
}
