/*
 * Gson deserializer that maps a JSON integer to the Currency constant with the same id, by a
 * linear scan of Currency.values().
 */
package unnamed

import biz.cylevik.gifteka.models.Currency
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CurrencyDeserializer : JsonDeserializer<Currency> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Currency? {
        return findCurrency(json, typeOfT, context)
    }

    /**
     * Returns null when no id matches; json.asInt throws if the element cannot be read as a
     * number.
     */
    fun findCurrency(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Currency? {
        for (value in Currency.values()) {
            if (value.id == json.asInt) return value
        }
        return null
    }
}
