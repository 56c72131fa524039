/*
 * Maps a JSON integer to the TransactionInfo.State with the same value by scanning all constants,
 * and returns null when none matches; TransactionInfoDeserializer assigns that result to a
 * non-null local.
 */
package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.domain.feed.notifications.TransactionInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class TransactionInfoStateDeserializer : JsonDeserializer<TransactionInfo.State> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TransactionInfo.State? {
        val value = json.asInt

        TransactionInfo.State.values().forEach {
            if (it.value == value) {
                return it
            }
        }

        return null
    }
}
