/*
 * Parses a server currency id into a Currency; a null parse throws.
 */
package unnamed

import biz.cylevik.gifteka.models.Currency
import rx.functions.Func1

object CurrencyParser : Func1<Int, Currency> {

    override fun call(input: Int?): Currency = Currency.parse(input)!!

}
