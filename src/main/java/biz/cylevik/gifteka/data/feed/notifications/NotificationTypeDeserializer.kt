/*
 * Maps a JSON integer to the NotificationType whose value matches, by scanning all the constants
 * in order.
 */
package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NotificationTypeDeserializer : JsonDeserializer<NotificationType> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NotificationType? {
        val value = json.asInt

        NotificationType.values().forEach {
            if (it.value == value) {
                return it
            }
        }

        // An unmatched code gives null, which makes NotificationDeserializer drop the whole
        // notification.
        return null
    }
}
