/*
 * Calendar entry in which event, user and note may each be null.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.OtherUserResponse

class CalendarResponse(
    val event: EventResponse?,
    val user: OtherUserResponse?,
    val note: NoteResponse?
)
