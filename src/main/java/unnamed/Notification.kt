/*
 * Immutable record of one feed notification: its id, timestamp, isNew flag and type, with the
 * event, user and transaction each nullable.
 */
package unnamed

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.domain.feed.notifications.TransactionInfo
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.User
import org.threeten.bp.LocalDateTime

data class Notification(val id: Long, val date: LocalDateTime, val isNew: Boolean, val type: NotificationType,
                        val event: Event?, val user: User?, val transaction: TransactionInfo?)
