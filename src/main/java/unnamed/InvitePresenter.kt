/*
 * Invites a user by login and name through DraftService and passes the resulting user to the view.
 * The request runs on the io scheduler, is mapped to a User by OtherUserMapper on the computation
 * scheduler, and reaches the view on the main thread. The loading dialog covers the whole call.
 * Any ApiException with code 5 is shown with the already-have-draft text, and other errors show
 * their own message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftService
import biz.cylevik.gifteka.models.users.Relation
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InvitePresenter(view: InviteView) : BasePresenter<InvitePresenter.InviteView>(view) {
    private val draftService = RestApi.createService(DraftService::class.java)

    fun inviteUser(login: String, firstName: String, lastName: String) {
        // The dialog is hidden in doAfterTerminate, so it closes on both success and error.
        view.showLoadingDialog()
        val request = draftService.invite(login, firstName, lastName)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(OtherUserMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { view.hideLoadingDialog() }

        val subscription = request.subscribe(object : SingleSubscriber<User?>() {
            override fun onSuccess(user: User?) {
                // The returned user gets a Relation with all five flags false and a null last
                // field; a null user stays null.
                view.showUser(user?.copy(relation = Relation(false, false, false, false, false, null)))
            }

            override fun onError(error: Throwable) {
                if (error is ApiException) {
                    // Code 5 gets the already-have-draft text instead of the message carried by
                    // the error.
                    if (error.code == 5)
                        view.showError(error.code, MainApp.instance.getString(R.string.already_have_draft_error))
                    else
                        view.showError(error.code, error.message)
                } else {
                    Log.d("Network", error.message, error)
                    // Errors that are not ApiException become an ApiException built with -1 and
                    // the generic loading-error string, then go through the same code 5 check.
                    val apiEx = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    if (apiEx.code == 5)
                        view.showError(apiEx.code, MainApp.instance.getString(R.string.already_have_draft_error))
                    else
                        view.showError(apiEx.code, apiEx.message)
                }
            }
        })
        addSubscription(subscription)
    }

    interface InviteView : BaseView {
        fun showUser(user: User?)
    }

}
