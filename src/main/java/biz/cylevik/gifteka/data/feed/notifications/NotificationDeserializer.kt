/*
 * Turns one feed JSON object into a Notification for Gson. It reads the id, date and new flag
 * directly and hands the feed type, event, user and transaction to the deserializers registered on
 * the context. The feed type decides whether an entry is kept: if it resolves to null, the whole
 * notification becomes null, so an unknown type drops the entry instead of failing the list.
 */
package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.domain.feed.notifications.TransactionInfo
import biz.cylevik.gifteka.models.toModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import unnamed.DateFormatting
import unnamed.Notification
import java.lang.reflect.Type

class NotificationDeserializer : JsonDeserializer<Notification> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Notification? {
        val jsonObject = json.asJsonObject

        // These three fields are read without null checks, so a missing id, feedDate or isNew key
        // throws instead of yielding null.
        val id = jsonObject["id"].asLong
        val feedDate = DateFormatting.parseToZone(jsonObject["feedDate"].asString)
        val isNew = jsonObject["isNew"].asBoolean

        val feedType: NotificationType? = context.deserialize(jsonObject["feedType"], NotificationType::class.java)
        if (feedType != null) {
            val event = context.deserialize<EventResponse?>(jsonObject["event"], EventResponse::class.java)?.toModel()
            val user = context.deserialize<OtherUserResponse?>(jsonObject["user"], OtherUserResponse::class.java)?.toModel()
            val transaction: TransactionInfo? = context.deserialize(jsonObject["transaction"], TransactionInfo::class.java)
            return Notification(id, feedDate, isNew, feedType, event, user, transaction)
        } else {
            return null
        }
    }
}
