/*
 * Runs the two network steps of login, either signing in with a Facebook token or checking the
 * account form for a login, and hands the results to a LoginView. Each call shows the loading
 * dialog, builds an RxJava Single subscribed on the io scheduler and converts the response with a
 * stateless mapper. It then switches to the main thread and hides the dialog once the Single ends,
 * whichever way it ends. An ApiException passes its code and message to the view; any other error
 * is logged and shown as code -1 with a generic loading-error string.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.CheckAccountFormResponse
import biz.cylevik.gifteka.models.CheckAccountForm
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import rx.SingleSubscriber
import rx.functions.Func1

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {

    private val authService = RestApi.createService(AuthService::class.java)

    fun loginByFacebook(token: String, userId: String) {
        view.showLoadingDialog()
        // The login time is sent as text carrying the local zone offset (ISO_OFFSET_DATE_TIME) but
        // no zone ID.
        val loginDate = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        // Mapping to MyUser runs on the computation scheduler, between io and main.
        // doAfterTerminate fires after either onSuccess or onError, so the dialog is hidden on
        // both outcomes.
        addSubscription(
            authService.loginByFacebookAccount(userId, token, loginDate)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<MyUserResponse>())
                .observeOn(RxSchedulers.computation())
                .map(LoginUserMapper)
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
                                // Errors that carry no server code are reported with code -1, and
                                // the stack trace goes only to the log.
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

    fun checkAccount(login: String) {
        view.showLoadingDialog()
        // Unlike loginByFacebook, this chain has no computation hop, so CheckAccountFormMapper
        // runs on whatever thread networkTransformer delivers on.
        addSubscription(
            authService.checkAccount(login)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer<CheckAccountFormResponse>())
                .map(CheckAccountFormMapper)
                .observeOn(RxSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }
                .subscribe(object : SingleSubscriber<CheckAccountForm>() {
                    override fun onSuccess(value: CheckAccountForm?) {
                        view.showAccountForm(value!!)
                    }

                    override fun onError(error: Throwable) {
                        when (error) {
                            is ApiException -> {
                                view.showError(error.code, error.message)
                            }
                            else -> {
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
     * This mapper is a stateless singleton, so the same instance serves every request.
     */
    object LoginUserMapper : Func1<MyUserResponse, MyUser> {
        override fun call(t: MyUserResponse): MyUser {
            return t.toModel()
        }
    }

    object CheckAccountFormMapper : Func1<CheckAccountFormResponse, CheckAccountForm> {
        override fun call(t: CheckAccountFormResponse): CheckAccountForm {
            return t.toModel()
        }
    }

    /**
     * Adds the two success callbacks; the loading and error methods used above come from BaseView.
     */
    interface LoginView : BaseView {
        fun showAccountForm(checkAccountForm: CheckAccountForm)
        fun showUser(user: MyUser)
    }
}
