/*
 * Maps an optional list of TransactionResponse items to Transaction models in the same order, as a
 * singleton Func1 for Rx map.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.TransactionResponse
import biz.cylevik.gifteka.models.paypal.Transaction
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1
import java.util.Collections

object TransactionMapper : Func1<List<TransactionResponse>?, List<Transaction>> {

    override fun call(response: List<TransactionResponse>?): List<Transaction> {
        return toTransactions(response)
    }

    private fun toTransactions(response: List<TransactionResponse>?): List<Transaction> {
        // Null input becomes an immutable empty list, so the result is never null.
        return response?.map { it.toModel() } ?: Collections.emptyList()
    }
}
