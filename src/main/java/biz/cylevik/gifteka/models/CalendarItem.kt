/*
 * A calendar entry holding an optional event, user or note, each null by default.
 */
package biz.cylevik.gifteka.models

import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User

data class CalendarItem(
    val event: Event? = null,
    val user: User? = null,
    val note: Note? = null
)
