/*
 * Shortens handing a named field of a JSON object to the Gson context's deserializers.
 */
package biz.cylevik.gifteka.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject

private inline fun <reified T> JsonObject.asType(key: String, context: JsonDeserializationContext): T {
    return context.deserialize(get(key), T::class.java)
}
