/*
 * Fetches the signed-in user's own memorable dates through the shared service, using the offset
 * and limit supplied by loadDates.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import rx.Single

class MyMemorableDatePresenter(view: MemorableDatePresenter.MemorableDateView) : MemorableDatePresenter(view) {

    override fun getDates(offset: Int, limit: Int): Single<BaseResponse<List<MemorableDateResponse>>> {
        return service.loadMemorableDates(offset, limit)
    }

}
