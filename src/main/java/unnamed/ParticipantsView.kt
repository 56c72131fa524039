/*
 * Screen callbacks for a loaded participants page and for a removal's outcome at its row.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User

interface ParticipantsView : BaseView {
    fun showParticipants(participants: List<User>)

    fun showRemoveResult(success: Boolean, position: Int)
}
