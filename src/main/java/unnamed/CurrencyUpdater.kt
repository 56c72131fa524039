/*
 * Stores a copy of AuthManager's current user with the new currency; both must be non-null.
 */
package unnamed

import biz.cylevik.gifteka.models.Currency
import rx.functions.Action1

object CurrencyUpdater : Action1<Currency> {

    override fun call(currency: Currency?) {
        AuthManager.setCurrentUser(AuthManager.getCurrentUser()!!.copy(defaultCurrency = currency!!))
    }

}
