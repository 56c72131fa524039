/*
 * Signs a user in with a login and password and passes the resulting MyUser to a
 * PasswordLoginView. The request runs on io, is converted to MyUser on computation and is
 * delivered on the main thread. The loading dialog is shown before the request and hidden after
 * the Single ends. An ApiException shows the server's code and message; any other error is logged
 * under the Network tag and shown with code -1 and a generic string.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import rx.SingleSubscriber
import rx.functions.Func1

class PasswordLoginPresenter(view: PasswordLoginView) : BasePresenter<PasswordLoginPresenter.PasswordLoginView>(view) {

    private val authService = RestApi.createService(AuthService::class.java)

    fun enterByPassword(login: String, password: String) {
        view.showLoadingDialog()
        addSubscription(
                authService.enterByPassword(login, password)
                        .subscribeOn(RxSchedulers.io())
                        .compose(networkTransformer<MyUserResponse>())
                        .observeOn(RxSchedulers.computation())
                        .map(PasswordLoginUserMapper)
                        .observeOn(RxSchedulers.mainThread())
                        .doAfterTerminate { view.hideLoadingDialog() }
                        .subscribe(object : SingleSubscriber<MyUser>() {
                            override fun onSuccess(value: MyUser?) {
                                view.showUser(value!!)
                            }

                            override fun onError(error: Throwable) {
                                when (error) {
                                    is ApiException -> {
                                        view.showError(error.code, error.message)
                                    }
                                    else -> {
                                        // A non-API error keeps its stack trace in the log, but
                                        // the user sees only the generic message.
                                        Log.d("Network", error.message, error)
                                        view.showError(
                                                -1,
                                                MainApp.instance.applicationContext.getString(
                                                        R.string.data_loading_error_message
                                                )
                                        )
                                    }
                                }
                            }
                        })
        )
    }

    /**
     * This stateless mapper object is reused for every request, and it hands the conversion to the
     * toModel extension.
     */
    object PasswordLoginUserMapper : Func1<MyUserResponse, MyUser> {
        override fun call(t: MyUserResponse): MyUser {
            return t.toModel()
        }
    }

    /**
     * Only the success callback is specific to this view; showLoadingDialog, hideLoadingDialog and
     * showError come from BaseView.
     */
    interface PasswordLoginView : BaseView {
        fun showUser(user: MyUser)
    }
}
