/*
 * Declares four access levels; declaration order fixes each constant's ordinal.
 */
package biz.cylevik.gifteka.ui.events.show

enum class AccessLevel {

    GUEST,
    SURPRISE_RECEIVER,
    PARTICIPANT,
    FULL

}
