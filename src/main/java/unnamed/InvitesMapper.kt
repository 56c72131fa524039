/*
 * Rx mapping step that turns a nullable list of invite responses into EventInvite models. A null
 * list gives an empty list, while a null element throws.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.EventInviteResponse
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object InvitesMapper : Func1<List<EventInviteResponse?>?, List<EventInvite>> {

    override fun call(responses: List<EventInviteResponse?>?): List<EventInvite> {
        return responses?.map { it!!.toModel() } ?: emptyList()
    }
}
