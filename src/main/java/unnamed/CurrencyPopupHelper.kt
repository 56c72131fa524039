/*
 * Lets the user pick EUR, RUB or USD from a popup menu and mirrors the choice in a TextView.
 * showPopupMenu builds the menu from currency_popup_menu and sets its click listener. A chosen
 * item stores that currency's id and copies the item's title into tvCurrency.
 */
package unnamed

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import biz.cylevik.gifteka.models.Currency
import com.gifteka.R

class CurrencyPopupHelper(private val tvCurrency: TextView, currencyId: Int) {

    lateinit var popupMenu: PopupMenu
    /**
     * Starts as the id passed to the constructor and changes only through applyCurrency.
     */
    var selectedCurrencyId: Int = currencyId
        private set

    fun showPopupMenu(ctx: Context, view: View?) {
        popupMenu = PopupMenu(ctx, view)
        popupMenu.inflate(R.menu.currency_popup_menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Known ids return true to mark the click as handled; any other id returns false
                // and leaves the selection untouched.
                return when (item.itemId) {
                    R.id.menu_eur -> {
                        applyCurrency(item, Currency.EUR)
                        true
                    }
                    R.id.menu_rub -> {
                        applyCurrency(item, Currency.RUR)
                        true
                    }

                    R.id.menu_usd -> {
                        applyCurrency(item, Currency.USD)
                        true
                    }
                    else -> false
                }
            }
        })
    }

    private fun applyCurrency(item: MenuItem, currency: Currency) {
        selectedCurrencyId = currency.id
        tvCurrency.text = item.title
    }

}
