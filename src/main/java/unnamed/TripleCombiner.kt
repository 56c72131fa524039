/*
 * Bundles a nullable Double, a nullable balance list and a nullable transaction list into one
 * Triple as an RxJava Func3, passing each value through unchanged.
 */
package unnamed

import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.paypal.Transaction
import rx.functions.Func3

object TripleCombiner : Func3<Double?, List<Balance>?, List<Transaction>?, Triple<Double?, List<Balance>?, List<Transaction>?>> {
    override fun call(double: Double?, balances: List<Balance>?, transactions: List<Transaction>?): Triple<Double?, List<Balance>?, List<Transaction>?> {
        return Triple(double, balances, transactions)
    }
}
