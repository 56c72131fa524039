/*
 * Six action kinds, visible only within this module, including NONE.
 */
package biz.cylevik.gifteka.ui.events.show.info

internal enum class ActionType {
    DRAFT, JOIN, REQUEST_SENT, SEND_REQUEST, APPROVE_OR_DECLINE, NONE
}
