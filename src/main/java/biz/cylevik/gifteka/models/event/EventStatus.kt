/*
 * Pairs each event status code with a display string and a colour resource, and resolves both
 * through the application instance.
 */
package biz.cylevik.gifteka.models.event

import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat

import biz.cylevik.gifteka.MainApp

import com.gifteka.R

enum class EventStatus(val value: Int, @StringRes val stringId: Int, @ColorRes val colorId: Int) {
    AWAITING(0, R.string.event_status_awaiting, R.color.orange),
    ACTIVE(1, R.string.event_status_active, R.color.green),
    REJECTED(2, R.string.event_status_rejected, R.color.dark_red),
    CANCELED(3, R.string.event_status_canceled, R.color.dark_red),
    ARCHIVED(4, R.string.event_status_archived, R.color.blue),
    /**
     * PAST uses -1, outside the 0..4 range of the other codes, so parse(-1) is the only value that
     * yields it.
     */
    PAST(-1, R.string.event_status_past, R.color.gray_40);

    val color
        get() = ContextCompat.getColor(MainApp.instance, colorId)

    companion object {
        fun parse(value: Int): EventStatus? {
            return values().firstOrNull { it.value == value }
        }
    }

    /**
     * Returns the localized label instead of the constant name, so string templates show the label
     * text.
     */
    override fun toString() = MainApp.instance.getString(stringId)
}
