/*
 * Turns a date string into a chat-style label, the today or yesterday string plus HH:mm, when it
 * falls on the given day or the day before, and returns null otherwise. Both labels are read from
 * app string resources when the companion object is first used, so MainApp.instance must already
 * be set by then.
 */
package unnamed

import biz.cylevik.gifteka.MainApp
import com.gifteka.R
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class DateLabelFormatter {

    companion object {
        private val yesterdayLabel = MainApp.instance.getString(R.string.chat_yesterday)
        private val todayLabel = MainApp.instance.getString(R.string.chat_today)

        private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

        // Builds "<today|yesterday> HH:mm" for recent dates, null otherwise; churchType capitalizes the day label.
        fun formatDate(date: String, today: LocalDateTime, churchType: Boolean = false): String? {
            val dialogDate = DateFormatting.parseToZone(date)
            // Only the date parts are compared below, so the time of day held in today has no
            // effect on the match.
            val yesterday = today.minusDays(1)

            val formattedTime = DateFormatting.parseToZone(date).format(timeFormatter)

            if (dialogDate.toLocalDate() == today.toLocalDate()) {
                return if (churchType) capitalize(todayLabel) + " " + formattedTime
                else todayLabel + " " + formattedTime
            }

            if (dialogDate.toLocalDate() == yesterday.toLocalDate()) {
                return if (churchType) capitalize(yesterdayLabel) + " " + formattedTime
                else yesterdayLabel + " " + formattedTime
            }

            return null
        }

        private fun capitalize(str: String): String {
            // Expects a non-empty label; it upper-cases the first character and appends the rest
            // unchanged.
            val resultText = StringBuilder().append(Character.toUpperCase(str[0]))
            resultText.append(str.substring(1, str.length))
            return resultText.toString()
        }
    }
}
