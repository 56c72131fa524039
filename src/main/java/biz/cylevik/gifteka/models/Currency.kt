/*
 * Enumerates supported currencies, each with a numeric id for storage, a symbol, a display label
 * and a format pattern that puts the symbol before or after the amount.
 */
package biz.cylevik.gifteka.models

import android.support.annotation.StringRes

import biz.cylevik.gifteka.MainApp

import com.gifteka.R

enum class Currency(val id: Int, val symbol: String, private val format: String, @StringRes private val stringId: Int) {
    USD(0, "$", "%2\$s%1\$.2f", R.string.settings_money_type_usd),
    RUR(1, "₽", "%1\$.2f%2\$s", R.string.settings_money_type_rur),
    EUR(2, "€", "%2\$s%1\$.2f", R.string.settings_money_type_eur);

    /**
     * Positional arguments let one argument order serve both layouts: 1.5 becomes "$1.50" for USD
     * and "1.50₽" for RUR, rounded to two decimals.
     */
    fun format(d: Double) =
        String.format(format, d, symbol)

    override fun toString(): String {
        return MainApp.instance.getString(stringId)
    }

    companion object {
        val DEFAULT_CURRENCY = USD

        fun parse(integer: Int?) : Currency? {
            return values().firstOrNull { it.id == integer }
        }
    }
}
