/*
 * Builds a TransactionInfo from a transaction JSON object, parsing dates with DateFormatting and
 * passing currency and state to the context's registered deserializers. Currency decides whether
 * the transaction is kept: a currency that deserializes to null makes the whole transaction null.
 */
package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.domain.feed.notifications.TransactionInfo
import biz.cylevik.gifteka.models.Currency
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import unnamed.DateFormatting
import java.lang.reflect.Type

class TransactionInfoDeserializer : JsonDeserializer<TransactionInfo> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TransactionInfo? {
        val jsonObject = json.asJsonObject

        val id = jsonObject["id"].asString
        val transactionDate = DateFormatting.parseDateTime(jsonObject["transactionDate"].asString)

        // The cancellation date is optional: a missing key and an explicit JSON null both give
        // null rather than throwing.
        val cancellationDate = jsonObject["cancellationDate"]?.takeUnless { it.isJsonNull }?.asString?.let {
            DateFormatting.parseDateTime(it)
        }

        val amount = jsonObject["amount"].asDouble

        val currency: Currency? = context.deserialize(jsonObject["currency"], Currency::class.java)
        if (currency != null) {
            // Declared non-null, so a state code that its deserializer turns into null throws here
            // instead of returning null.
            val state: TransactionInfo.State = context.deserialize(jsonObject["state"], TransactionInfo.State::class.java)
            return TransactionInfo(id, transactionDate, cancellationDate, state, amount, currency)
        } else {
            return null
        }
    }
}
