/*
 * Gives notification list adapters a shared base that tints each row by whether it is new and
 * turns timestamps and optional names into display text. The base onBindViewHolder only sets the
 * background, so a subclass that overrides it keeps the tint only by calling it, and uses the
 * protected helpers for its text.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import biz.cylevik.gifteka.MainApp
import com.gifteka.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

abstract class BaseNotificationAdapter<VH : RecyclerView.ViewHolder>(val context: Context) : BaseItemAdapter<Notification, Any, VH>() {

    /**
     * Captured when the adapter is constructed, so the today and yesterday labels are judged
     * against that day, not the day each row is bound.
     */
    private val today = LocalDate.now()
    private val yesterday = today.minusDays(1)
    private val newItemColor = ContextCompat.getColor(context, R.color.notification_new)
    private val defaultColor = Color.WHITE
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    private val dateFormatter = DateTimeFormatter.ofPattern("EEE, MMM d")
    private val yearDateFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy")

    override fun onBindViewHolder(holder: VH, item: Notification) {
        // change background color depending on item state
        holder.itemView.setBackgroundColor(if (item.isNew) newItemColor else defaultColor)
    }

    /**
     * Takes the first case that matches. An entry from earlier today at 09:05 fills the today
     * string with 09:05, and yesterday's entry fills the yesterday string. An older entry from the
     * current year shows weekday, month and day. An entry from any other year shows month, day and
     * year.
     */
    protected fun formatDate(dateTime: LocalDateTime): String {
        val date = dateTime.toLocalDate()
        return when {
            today == date -> context.getString(R.string.notification_today, dateTime.format(timeFormatter))
            yesterday == date -> context.getString(R.string.notification_yesterday, dateTime.format(timeFormatter))
            dateTime.year == today.year -> dateTime.format(dateFormatter)
            else -> dateTime.format(yearDateFormatter)
        }
    }

    /**
     * Joins the two names with a space when both are set and returns the one that is set
     * otherwise. When neither is set it falls back to the not-specified string. The !! cannot fail
     * because the first branch already covers both being null.
     */
    protected fun getFullName(firstName: String?, lastName: String?): String {
        return if (firstName == null && lastName == null) {
            MainApp.instance.resources.getString(R.string.not_specified)
        } else if (firstName != null && lastName != null) {
            "$firstName $lastName"
        } else firstName ?: lastName!!
    }

    /**
     * Prefers authorName and falls back to questName only when authorName is null. When both are
     * null it returns the not-specified string.
     */
    protected fun getTextOrDefault(authorName: String?, questName: String?): String {
        return if (authorName == null && questName == null) {
            MainApp.instance.resources.getString(R.string.not_specified)
        } else if (authorName == null) {
            questName!!
        } else {
            authorName
        }
    }
}
