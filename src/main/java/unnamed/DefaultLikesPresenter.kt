/*
 * Saves a list of default likes to the server one at a time, then tells the view it is done.
 * savePreferences shows a loading dialog and hands an iterator to saveNextPreference.
 * saveNextPreference sends one add-preference request and, from that request's callback, calls
 * itself again with the same iterator. Once the iterator is used up, the dialog is hidden and
 * onFinished is called.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.defaults.DefaultPreference
import biz.cylevik.gifteka.models.preferences.GiftPreference
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DefaultLikesPresenter(view: DefaultLikesPresenter.DefaultLikesView) : BasePresenter<DefaultLikesPresenter.DefaultLikesView>(view) {
    private val wishesService = RestApi.createService(WishesService::class.java)

    interface DefaultLikesView : BaseView {
        fun onFinished()
    }

    /**
     * An empty list sends no requests: the dialog is shown, then hidden again at once, and
     * onFinished follows.
     */
    fun savePreferences(defaultLikes: List<DefaultPreference>) {
        view.showLoadingDialog()
        saveNextPreference(defaultLikes.iterator())
    }

    private fun saveNextPreference(iterator: Iterator<DefaultPreference>) {
        if (iterator.hasNext()) {
            val app = MainApp.instance
            // The title is the string found by the preference's resource name, resolved in the
            // app's current locale.
            val title = app.getString(app.getStringId(iterator.next().titleResName))

            // The request runs on the io scheduler and the response is mapped on computation.
            // Callbacks arrive on the main thread, where the view may be touched.
            val subscription = wishesService.addPreference(0, title)
                    .subscribeOn(Schedulers.io())
                    .compose(networkTransformer())
                    .observeOn(Schedulers.computation())
                    .map(PreferenceMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<GiftPreference?>() {
                        override fun onSuccess(p: GiftPreference?) {
                            saveNextPreference(iterator)
                        }

                        // Errors never stop the chain: an ApiException and any other error both go
                        // on to the next item, so a failed like is just not saved.
                        override fun onError(error: Throwable) {
                            when (error) {
                                is ApiException -> saveNextPreference(iterator)
                                else -> {
                                    Log.d("Network", error.message, error)
                                    val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                    ApiException(-1, errorMsg)
                                    saveNextPreference(iterator)
                                }
                            }
                        }
                    })

            addSubscription(subscription)
        } else {
            view.hideLoadingDialog()
            view.onFinished()
        }
    }

}
