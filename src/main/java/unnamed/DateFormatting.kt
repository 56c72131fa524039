/*
 * Parses zoned ISO date-time strings and formats them for display. The device zone and two
 * formatters live in a singleton whose init block fills them before first use. formatDate shifts
 * the instant into that zone and picks the short pattern for the current year, the full one
 * otherwise.
 */
package unnamed

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateFormatting {
    lateinit var zoneId: ZoneId
    lateinit var shortFormatter: DateTimeFormatter
    lateinit var fullFormatter: DateTimeFormatter

    /**
     * Can be called again to re-read the system zone.
     */
    fun initialize() {
        zoneId = ZoneId.systemDefault()
        shortFormatter = DateTimeFormatter.ofPattern("dd MMM")
        fullFormatter = DateTimeFormatter.ofPattern("dd MMMM, yyyy")
    }

    init {
        initialize()
    }

    /**
     * Keeps the wall-clock time in the string's own offset, whereas parseToZone shifts to zoneId
     * first.
     */
    fun parseDateTime(dateTime: String): LocalDateTime = ZonedDateTime.parse(dateTime).toLocalDateTime()

    fun parseToZone(dateTime: String): LocalDateTime {
        return ZonedDateTime.parse(dateTime)
                .withZoneSameInstant(zoneId)
                .toLocalDateTime()
    }

    fun formatDate(date: String, now: LocalDateTime): String {
        val localDateTime = parseToZone(date)

        // The year is compared after conversion to zoneId, so an instant near midnight on the last
        // day of a year can land in either branch depending on the zone.
        val formatter = if (localDateTime.year == now.year) {
            shortFormatter
        } else {
            fullFormatter
        }

        return localDateTime.format(formatter)
    }
}
