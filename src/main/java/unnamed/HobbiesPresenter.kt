/*
 * Fetches pages of hobbies and deletes hobbies through HobbiesService, using RxJava Singles run on
 * the io scheduler and delivered on the Android main thread, and hands the results to the
 * HobbiesView it was built with. Each subscription is added to subscriptions so it can be cleared
 * together with the view. Both requests report failures the same way: an ApiException is passed on
 * with its own code and message, and any other error is logged and turned into code -1 with a
 * generic loading-error text.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.HobbiesService
import com.gifteka.R
import rx.SingleSubscriber
import java.util.Collections
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HobbiesPresenter(view: HobbiesView) : BasePresenter<HobbiesPresenter.HobbiesView>(view) {

    private companion object

    private val hobbiesService = RestApi.createService(HobbiesService::class.java)

    /**
     * Pages hold 40 items, and the default page 0 is the first. Each response gets its title or
     * its titleEn, depending on view.useNativeTitles. A null list is shown as an empty list rather
     * than as an error.
     */
    fun loadHobbies(page : Int = 0) {
        subscriptions.addTo(hobbiesService.getList(null, page, 40)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .map {
                it?.map { response ->
                    val title = if (view.useNativeTitles()) response.title else response.titleEn
                    WishItemViewModel(response.id, title)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<WishItemViewModel>?>() {
                override fun onSuccess(value: List<WishItemViewModel>?) {
                    view.showHobbies(
                        value ?: Collections.emptyList()
                    )
                }

                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext
                            .getString(R.string.data_loading_error_message)
                        val apiException = ApiException(-1, errorMsg)
                        view.showError(apiException.code, apiException.message)
                    }
                }
            }))
    }

    /**
     * A null answer from the server counts as failure, and the id is passed back so the view can
     * find the item by id.
     */
    fun removeHobby(id: Int) {
        subscriptions.addTo(hobbiesService.removeHobby(id)
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<Boolean?>() {
                override fun onSuccess(value: Boolean?) {
                    view.onHobbyRemoved(id, value ?: false)
                }

                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.applicationContext
                            .getString(R.string.data_loading_error_message)
                        val apiException = ApiException(-1, errorMsg)
                        view.showError(apiException.code, apiException.message)
                    }
                }
            }))
    }

    /**
     * useNativeTitles is asked once for each mapped item to choose between title and titleEn.
     */
    interface HobbiesView : BaseView {

        fun showHobbies(hobbiesList: List<WishItemViewModel>)

        fun onHobbyRemoved(hobbyId: Int, result: Boolean)

        fun useNativeTitles(): Boolean
    }

}
