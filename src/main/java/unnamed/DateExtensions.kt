/*
 * Builds a ZonedDateTime at midnight of this date in the device's default time zone.
 */
package unnamed

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

fun LocalDate.toStartOfDayZoned(): ZonedDateTime =
        ZonedDateTime.of(this, LocalTime.of(0, 0), ZoneId.systemDefault())
