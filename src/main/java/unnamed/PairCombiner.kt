/*
 * Joins a possibly null balance list and a possibly null transaction list into one Pair as an
 * RxJava Func2; nulls pass through untouched.
 */
package unnamed

import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.paypal.Transaction
import rx.functions.Func2

object PairCombiner : Func2<List<Balance>?, List<Transaction>?, Pair<List<Balance>?, List<Transaction>?>> {
    override fun call(balances: List<Balance>?, transactions: List<Transaction>?): Pair<List<Balance>?, List<Transaction>?> {
        return Pair(balances, transactions)
    }
}
