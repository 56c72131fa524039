/*
 * Subclass of MemorablePresenter whose save request creates a new memorable date through the
 * shared service, passing title, description and the formatted date string.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import rx.Single

class CreateMemorablePresenter(view: MemorablePresenter.MemorableView) : MemorablePresenter(view) {
    override fun requestMemorable(title: String, description: String, date: String): Single<BaseResponse<MemorableDateResponse>> {
        return service.create(title, description, date)
    }
}
