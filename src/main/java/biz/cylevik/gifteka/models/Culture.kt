/*
 * Enumerates the supported display languages, each with a numeric id for storage and a localized
 * label returned by toString.
 */
package biz.cylevik.gifteka.models

import android.support.annotation.StringRes

import biz.cylevik.gifteka.MainApp

import com.gifteka.R

enum class Culture(val id: Int, @StringRes private val stringRes: Int) {
    ENG(0, R.string.settings_culture_english),
    RUS(1, R.string.settings_culture_russian);

    override fun toString(): String {
        return MainApp.instance.getString(stringRes)
    }

    companion object {
        val DEFAULT = ENG

        /**
         * Returns null when the id is null or matches no entry.
         */
        fun parse(integer: Int?) : Culture? {
            return values().firstOrNull { it.id == integer }
        }
    }
}
