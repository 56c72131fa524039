/*
 * Shares request handling for screens that list, add and remove wish items, while subclasses
 * supply the network calls as Singles. Each public method observes the subclass's Single on the
 * Android main thread, forwards the result to the view, and registers the subscription through
 * addSubscription. ApiException failures reach the view with their own code and message. Any other
 * failure is logged and reported with code -1 and the localized data_loading_error_message text.
 * addDefaultPreferences chains addRemote calls one at a time, starting the next only when the
 * previous one finishes.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.models.defaults.DefaultPreference
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

abstract class PreferencePresenter(view: PreferencePresenter.PreferenceView) : BasePresenter<PreferencePresenter.PreferenceView>(view) {
    /**
     * Raised by a first-page load (offset 0) and cleared when that load terminates; while set,
     * every loadItems call is dropped, whatever its offset.
     */
    private var refreshBlocked = false

    interface PreferenceView : BaseView {
        fun showItems(items: List<WishItemViewModel>)
        fun onItemAdded(item: WishItemViewModel)
        fun onItemRemoved(id: Int, removed: Boolean)
        fun onDefaultsAdded()
    }

    protected abstract fun fetchItems(
        offset: Int?,
        id: Int?,
        status: String?,
        json: Int?
    ): Single<List<WishItemViewModel>>

    protected abstract fun addRemote(name: String): Single<WishItemViewModel>

    protected abstract fun removeRemote(id: Int): Single<Boolean>

    /**
     * Does nothing while [refreshBlocked] is set; a load with offset 0 sets it.
     */
    fun loadItems(offset: Int? = 0,
                  id: Int? = null, status: String? = null, json: Int? = 40) {
        if (refreshBlocked)
            return
        if (offset == 0)
            refreshBlocked = true
        // With the defaults, loadItems() requests offset 0 with json 40 and raises the block; a
        // loadItems(20) issued before that response arrives returns without fetching.
        // doAfterTerminate clears the flag after both success and error.
        val d = fetchItems(offset, id, status, json)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action0 { refreshBlocked = false })
            .subscribe(object : SingleSubscriber<List<WishItemViewModel>>() {
                override fun onSuccess(items: List<WishItemViewModel>?) {
                    view.showItems(items!!)
                }

                // Non-API errors are wrapped in an ApiException with code -1 only to reuse its
                // code/message pair for showError.
                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val message = MainApp
                            .instance
                            .applicationContext
                            .getString(R.string.data_loading_error_message)

                        val apiException = ApiException(-1, message)
                        view.showError(apiException.code, apiException.message)

                    }
                }
            })
        addSubscription(d)
    }

    fun addItem(title: String) {
        val d =
            addRemote(title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<WishItemViewModel>() {
                    override fun onSuccess(item: WishItemViewModel?) {
                        view.onItemAdded(item!!)
                    }

                    // Same error mapping as in loadItems; the view gets no onItemAdded call on
                    // failure.
                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val message = MainApp
                                .instance
                                .applicationContext
                                .getString(R.string.data_loading_error_message)

                            val apiException = ApiException(-1, message)
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(d)
    }

    fun addDefaultPreferences(defaultLikes: List<DefaultPreference>) {
        // The dialog is shown once for the whole batch and hidden only when the iterator runs out.
        view.showLoadingDialog()
        addNextPreference(defaultLikes.iterator())
    }

    /**
     * The next call is made from each request's callback, so requests run strictly in list order
     * and never overlap. Success and both kinds of failure all advance, so a failed title does not
     * stop the rest and the view hears of no individual failure. An empty list hides the dialog
     * and calls onDefaultsAdded at once.
     */
    private fun addNextPreference(iterator: Iterator<DefaultPreference>){
        if (iterator.hasNext()){
            val app = MainApp.instance
            val defaultPreference = iterator.next()
            // titleResName is turned into a string resource id by getStringId, then into the
            // localized text sent as the new item's name.
            val title = app.getString(app.getStringId(defaultPreference.titleResName))

            val d = addRemote(title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<WishItemViewModel>() {
                    override fun onSuccess(item: WishItemViewModel?) {
                        addNextPreference(iterator)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            addNextPreference(iterator)
                        } else {
                            Log.d("Network", error.message, error)
                            val message = MainApp.instance.applicationContext
                                .getString(R.string.data_loading_error_message)
                            ApiException(-1, message)
                            addNextPreference(iterator)
                        }
                    }
                })
            addSubscription(d)
        }else{
            // Reached once, after the last request finishes or right away for an empty list.
            view.hideLoadingDialog()
            view.onDefaultsAdded()
        }
    }

    fun removeItem(id: Int) {
        val d =
            removeRemote(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(removed: Boolean?) {
                        // The Boolean from removeRemote is forwarded with the id, so the view can
                        // handle a false result differently from a true one.
                        view.onItemRemoved(id, removed!!)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val message = MainApp
                                .instance
                                .applicationContext
                                .getString(R.string.data_loading_error_message)

                            val apiException = ApiException(-1, message)
                            view.showError(apiException.code, apiException.message)
                        }
                    }
                })
        addSubscription(d)
    }

    companion object
}
