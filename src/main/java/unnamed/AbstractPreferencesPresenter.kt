/*
 * Connects PreferencePresenter to the remote wishes service for a single preference category,
 * which each subclass picks through preferenceId. fetchItems, addRemote and removeRemote pass that
 * id to the service, run the request on the io scheduler and apply networkTransformer. The first
 * two also move to the main thread and map GiftPreferenceResponse values to WishItemViewModel.
 * setPreferenceVisibility subscribes on its own, sends any failure to view.showError and registers
 * its subscription with addSubscription.
 */
package unnamed

import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftPreferenceResponse
import biz.cylevik.gifteka.data.network.services.WishesService
import biz.cylevik.gifteka.models.preferences.VisibilityHelper

import com.gifteka.R

import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

abstract class AbstractPreferencesPresenter(view: PreferencePresenter.PreferenceView)
	: PreferencePresenter(view) {

	/**
	 * Each presenter builds its own service instance when it is constructed.
	 */
	private val wishesService: WishesService = RestApi.createService(WishesService::class.java)
	/**
	 * Every request sends this id. PreferencesPresenter, for example, fixes it at 0.
	 */
	abstract val preferenceId: Int

	override fun fetchItems(offset: Int?, limit: Int?, query: String?, order: Int?): Single<List<WishItemViewModel>> {
		// The service takes its arguments in the order id, limit, query, offset, order, which
		// differs from the parameter order of fetchItems.
		return wishesService.getPreferences(preferenceId, limit, query, offset, order)
				.subscribeOn(RxSchedulers.io())
				.compose(networkTransformer())
				.observeOn(RxSchedulers.mainThread())
				.map(MapToWishesList)
	}

	override fun addRemote(title: String): Single<WishItemViewModel> {
		return wishesService.addPreference(preferenceId, title)
				.subscribeOn(RxSchedulers.io())
				.compose(networkTransformer())
				.observeOn(RxSchedulers.mainThread())
				.map(MapToWish)
	}

	override fun removeRemote(itemId: Int): Single<Boolean> {
		// The Boolean result is returned without mapping.
		return wishesService.removePreference(preferenceId, itemId)
				.subscribeOn(RxSchedulers.io())
				.compose(networkTransformer())
	}

	fun setPreferenceVisibility(visibility: List<Int>) {
		// The list of ints is turned into one string by VisibilityHelper before it is sent.
		val visibilityString = VisibilityHelper.convertToString(visibility)
		wishesService.setPreferenceVisibility(preferenceId, visibilityString)
				.subscribeOn(RxSchedulers.io())
				.compose(networkTransformer())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : SingleSubscriber<Boolean?>() {
					override fun onSuccess(value: Boolean?) {
					}

					override fun onError(error: Throwable) {
						// An ApiException keeps its own code and message. Any other error is
						// logged and replaced by code -1 with the generic loading-error text.
						if (error is ApiException) {
							view.showError(error.code, error.message)
						} else {
							Log.d("Network", error.message, error)
							val ex = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
							view.showError(ex.code, ex.message)
						}
					}
				})
				.let { addSubscription(it) }
	}

	/**
	 * A null list maps to null. Otherwise each response maps through toWishItem in order, so three
	 * responses give three view models in the same order.
	 */
	private object MapToWishesList : Func1<List<GiftPreferenceResponse>?, List<WishItemViewModel>?> {
		override fun call(t: List<GiftPreferenceResponse>?): List<WishItemViewModel>? {
			return t?.map { it.toWishItem() }
		}
	}

	private object MapToWish : Func1<GiftPreferenceResponse, WishItemViewModel> {
		override fun call(t: GiftPreferenceResponse): WishItemViewModel? {
			return t.toWishItem()
		}

	}
}
