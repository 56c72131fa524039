/*
 * Fetches the memorable dates of the user whose id was given at construction, using the offset and
 * limit supplied by the shared loadDates paging.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import rx.Single

class OtherMemorableDatePresenter(private val userId: Int, view: MemorableDatePresenter.MemorableDateView)
    : MemorableDatePresenter(view) {

    override fun getDates(offset: Int, limit: Int): Single<BaseResponse<List<MemorableDateResponse>>> {
        return service.loadMemorableDates(userId, offset, limit)
    }

}
