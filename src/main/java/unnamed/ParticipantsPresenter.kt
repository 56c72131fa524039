/*
 * Base presenter for an event's participants: subclasses supply the raw requests. This class runs
 * them on the io scheduler through networkTransformer, maps users to models on the computation
 * scheduler and delivers results on the main thread. Every subscription goes to addSubscription.
 * Both requests report failures through showError, which passes ApiException codes on and turns
 * anything else into code -1 with a generic localized message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.User
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Lists and removes the participants of one event; subclasses supply the requests.
 */
abstract class ParticipantsPresenter(view: ParticipantsView) : BasePresenter<ParticipantsView>(view) {

    /**
     * pageIndex receives loadParticipants' offset unchanged, and this class always passes 1 as
     * filter.
     */
    protected abstract fun loadParticipantsRequest(eventId: Int, pageIndex: Int, pageSize: Int, filter: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    protected abstract fun removeUserRequest(eventId: Int, userId: Int): Single<BaseResponse<Boolean?>>

    /**
     * Starts from offset 0.
     */
    fun listParticipants(eventId: Int) {
        loadParticipants(eventId, 0)
    }

    fun loadParticipants(eventId: Int, offset: Int) {
        loadParticipantsRequest(eventId, offset, PAGE_SIZE, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { users -> users?.map { it!!.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<User>?>() {
                    override fun onSuccess(value: List<User>?) {
                        view.showParticipants(value ?: emptyList())
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    /**
     * position is not sent; it is only handed back to the view with the result.
     */
    fun removeUser(eventId: Int, userId: Int, position: Int) {
        removeUserRequest(eventId, userId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                        // A null result counts as failure.
                        view.showRemoveResult(value ?: false, position)
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    private fun showError(error: Throwable) {
        if (error is ApiException) {
            view.showError(error.code, error.message)
        } else {
            // Other errors are logged under the tag Network with their stack trace before the
            // generic message replaces them.
            Log.d("Network", error.message, error)
            // Built only to carry code -1 and the message; it is never thrown.
            val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
            view.showError(apiError.code, apiError.message)
        }
    }

    companion object {
        /**
         * Page length sent with every loadParticipants request.
         */
        private const val PAGE_SIZE = 20
    }
}
