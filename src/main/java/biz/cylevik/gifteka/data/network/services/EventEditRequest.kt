/*
 * Extends the create request with the id of the event being edited, so the same map type can be
 * passed to DraftEventService.edit.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.models.event.EventType

class EventEditRequest(
    id: Int,
    eventDate: String?,
    title: String,
    description: String,
    recipientId: Int?,
    eventType: EventType,
    isSurprise: Boolean,
    isVisibleToEveryone: Boolean,
    isRequiredInvitation: Boolean,
    isDirectChipIn: Boolean,
    payPalAccount: String?,
    venmoAccount: String?
) : EventCreateRequest(
    eventDate,
    title,
    description,
    recipientId,
    eventType,
    isSurprise,
    isVisibleToEveryone,
    isRequiredInvitation,
    isDirectChipIn,
    payPalAccount,
    venmoAccount
){

    /**
     * Runs after the superclass constructor has filled the shared fields, adding id under a
     * lowercase key.
     */
    init {
        put("id", id)
    }

}
