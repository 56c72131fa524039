/*
 * Maps the current user's relation to an event onto an AccessLevel: involvement first, then
 * ownership, then recipient and surprise state.
 */
package unnamed

import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.ui.events.show.AccessLevel

fun Event.resolveAccessLevel(): AccessLevel {
    return when {
        isMeInvolvedIn -> when {
            isOwner -> AccessLevel.FULL
            isRecipient -> when {
                // Only an uncompleted surprise limits what its recipient can see.
                isSurprise -> when {
                    isCompleted -> AccessLevel.FULL
                    else -> AccessLevel.SURPRISE_RECEIVER
                }
                else -> AccessLevel.FULL
            }
            else -> AccessLevel.PARTICIPANT
        }
        else -> AccessLevel.GUEST
    }
}
