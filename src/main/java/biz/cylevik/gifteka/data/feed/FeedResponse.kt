/*
 * Holds one feed entry from the server; user, event and article may each be null, alongside
 * feedType and tick timestamp.
 */
package biz.cylevik.gifteka.data.feed

import biz.cylevik.gifteka.data.network.OtherUserResponse
import biz.cylevik.gifteka.data.network.services.EventResponse

class FeedResponse(
    val id: Long,
    val feedType: Int,
    val feedDate: String,
    val user: OtherUserResponse?,
    val event: EventResponse?,
    val feedTicksUtc: Long,
    val article: ArticleResponse?
)
