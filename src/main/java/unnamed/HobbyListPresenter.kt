/*
 * Loads the whole hobby catalogue from HobbiesService page by page, keeps it in memory, and
 * filters it locally by search text for a HobbyView. Each call of loadHobbies fetches one page
 * and, when the page is full, calls itself with the next offset, adding every page to hobbies.
 * filterHobbies works only on that cached list, so it sees just the pages loaded so far. addHobby
 * sends one hobby id and passes the returned model to the view. Network calls run on the io
 * scheduler, deliver results on the main thread, and are added to the presenter's subscriptions.
 */
package unnamed

import android.content.res.Resources
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.HobbiesService
import biz.cylevik.gifteka.models.preferences.Hobby
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HobbyListPresenter(view: HobbyView) : BasePresenter<HobbyListPresenter.HobbyView>(view) {
    private val hobbiesService = RestApi.createService(HobbiesService::class.java)
    /**
     * Starts as an empty string, so a first blank query with no surrounding spaces changes
     * nothing, while a null query counts as a change.
     */
    private var searchQuery: String? = ""
    private var hobbies = ArrayList<Hobby>()

    fun loadHobbies(offset: Int = 0) {
        subscriptions.addTo(hobbiesService.getAllHobbies(offset, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .map { list -> list?.map { it.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<Hobby>?>() {
                    override fun onSuccess(hobbies: List<Hobby>?) {
                        // Offset 0 starts a fresh load, so the cache is cleared; later pages are
                        // appended.
                        if (offset == 0) {
                            this@HobbyListPresenter.hobbies.clear()
                        }

                        this@HobbyListPresenter.hobbies.addAll(hobbies.orEmpty())

                        // During a search, a new page is shown only if the query is blank;
                        // otherwise it is cached without replacing the filtered results. Only the
                        // new page is passed, so the view must append it.
                        if (view.isSearchActive()) {
                            if (searchQuery.isNullOrBlank()) {
                                view.showHobbies(hobbies.orEmpty())
                            }
                        } else {
                            view.showHobbies(hobbies.orEmpty())
                        }

                        // A full page means more hobbies may follow.
                        hobbies?.let {
                            // With PAGE_SIZE 40, a page of 40 loads offset 40 next, and a page of
                            // 15 stops. A total that is an exact multiple of 40 ends with one
                            // empty request.
                            if (it.size == PAGE_SIZE) {
                                loadHobbies(offset + PAGE_SIZE)
                            }
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext
                                    .getString(R.string.data_loading_error_message)
                            // Errors that are not ApiException are reported as code -1 with a
                            // generic localized message.
                            val ex = ApiException(-1, errorMsg)
                            view.showError(ex.code, ex.message)
                        }
                    }
                }))
    }

    fun addHobby(hobbyId: Int) {
        view.showLoadingDialog()
        subscriptions.addTo(hobbiesService.addHobby(hobbyId)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .map { it.toModel() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Hobby?>() {
                    override fun onSuccess(hobby: Hobby?) {
                        // A null result shows nothing.
                        hobby?.apply(view::showAddedHobby)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext
                                    .getString(R.string.data_loading_error_message)
                            val ex = ApiException(-1, errorMsg)
                            view.showError(ex.code, ex.message)
                        }
                    }
                }))
    }

    fun filterHobbies(s: String?, resources: Resources) {
        // Compares trimmed text, so going from "ski" to "ski " keeps the current list and makes no
        // view call.
        if (s?.trim() != searchQuery) {
            searchQuery = s?.trim()
            view.clearHobbies()

            if (s == null || s.isBlank()) {
                // Passes a copy, so later page loads do not change the list the view holds.
                view.showHobbies(hobbies.toList())
            } else {
                // Selects the same title field as the adapter, and the match ignores case. For
                // example, "Ski" matches a titleEn of "skiing".
                val locale = LocaleUtils.isRussianLocale(resources)

                ArrayList<Hobby>().apply {
                    for (hobby in hobbies) {
                        if (locale && hobby.title.contains(s.trim(), true)
                                || !locale && hobby.titleEn.contains(s.trim(), true)) {
                            add(hobby)
                        }
                    }
                }.also {
                    view.showHobbies(it)
                }
            }
        }
    }

    interface HobbyView : BaseView {
        fun showAddedHobby(hobby: Hobby)
        fun showHobbies(hobbies: List<Hobby>)
        fun isSearchActive(): Boolean
        fun clearHobbies()
    }

    private companion object {
        /**
         * Sets the request size and also the full-page threshold that triggers the next load.
         */
        private const val PAGE_SIZE = 40
    }
}
