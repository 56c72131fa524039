/*
 * Maps a possibly null InviteGroupStatus to a Boolean that is true only when the status is
 * non-null, for use in rx map calls. The shared companion instance avoids creating a new filter
 * each time.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.InviteGroupStatus
import rx.functions.Func1

internal class InviteStatusNotNullFilter : Func1<InviteGroupStatus?, Boolean> {

    override fun call(inviteResponse: InviteGroupStatus?): Boolean {
        return isNonNull(inviteResponse)
    }

    fun isNonNull(inviteResponse: InviteGroupStatus?): Boolean {
        return inviteResponse != null
    }

    companion object {

        val instance = InviteStatusNotNullFilter()
    }
}
