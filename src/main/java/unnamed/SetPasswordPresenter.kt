/*
 * Sends a new password and its confirmation to AuthService and reports the outcome to
 * SetPasswordView. The request runs on the io scheduler and passes through networkTransformer. It
 * then delivers on the main thread while a loading dialog is shown. On success the stored current
 * user is updated before the view is told.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class SetPasswordPresenter(view: SetPasswordView) : BasePresenter<SetPasswordPresenter.SetPasswordView>(view) {

    private val authService: AuthService = RestApi.createService(AuthService::class.java)

    fun setPassword(password: String, confirmPassword: String) {
        view.showLoadingDialog()
        // doAfterTerminate hides the loading dialog on both paths after the view callback runs.
        authService.setPassword(password, confirmPassword)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate({ view.hideLoadingDialog() })
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // A null result counts as failure, so the view then receives false.
                        val result = value ?: false
                        if(result){
                            // Requires a current user, since !! throws when getCurrentUser returns
                            // null; the copy marks hasPassword true so later readers of
                            // AuthManager see the change.
                            AuthManager.setCurrentUser(AuthManager.getCurrentUser()!!.copy(hasPassword = true))
                        }
                        view.onPasswordSet(result)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMessage = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMessage)
                            view.showError(exception.code, exception.message)
                        }
                    }

                })
    }

    interface SetPasswordView : BaseView {
        fun onPasswordSet(result: Boolean)
    }

}
