/*
 * Loads pages of greetings for a category and removes single greetings, passing results to the
 * view on the main thread. Both requests run on the io scheduler and go through
 * networkTransformer. Their error handlers turn non-API errors into code -1 with the generic
 * loading message. Only removal shows and hides the loading dialog.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GreetingsService
import biz.cylevik.gifteka.models.Greeting
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GreetingsPresenter(view: GreetingsView) : BasePresenter<GreetingsPresenter.GreetingsView>(view) {

    private val greetingsService = RestApi.createService(GreetingsService::class.java)

    interface GreetingsView : BaseView {
        fun showGreetings(greetings: List<Greeting>)
        fun showGreetingRemoved(greeting: Greeting)
    }

    fun loadGreetings(categoryId: Int, offset: Int = 0) {
        // Requests 10 greetings starting at offset; with offset stepped by 10, offset 20 asks for
        // the third page. Mapping runs on the computation scheduler, off the main thread.
        greetingsService.getAll(categoryId, 10, offset, 1)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(Schedulers.computation())
            .map(GreetingListMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<Greeting>>() {
                override fun onSuccess(value: List<Greeting>?) {
                    // A null list from the mapper is shown as empty.
                    view.showGreetings(value.orEmpty())
                }

                override fun onError(error: Throwable) {
                    view.apply {
                        when (error) {
                            is ApiException -> showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                showError(apiError.code, apiError.message)
                            }
                        }
                    }
                }
            })
    }

    fun removeGreeting(greeting: Greeting) {
        view.showLoadingDialog()
        // doAfterTerminate hides the dialog after either success or failure, so it does not stay
        // open.
        greetingsService.removeGreeting(greeting.id)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<Boolean?>() {
                // The Boolean result is not checked, so any successful call reports the original
                // greeting as removed.
                override fun onSuccess(value: Boolean?) {
                    view.showGreetingRemoved(greeting)
                }

                override fun onError(error: Throwable) {
                    view.apply {
                        when (error) {
                            is ApiException -> showError(error.code, error.message, false)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                showError(apiError.code, apiError.message, false)
                            }
                        }
                    }
                }
            })
    }

    companion object
}
