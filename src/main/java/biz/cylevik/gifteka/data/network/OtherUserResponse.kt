/*
 * Describes another user from the current user's side: public profile data plus optional relation,
 * event relation and birthday details, any of which may be absent.
 */
package biz.cylevik.gifteka.data.network

import biz.cylevik.gifteka.data.network.services.EventRelationResponse
import biz.cylevik.gifteka.data.network.services.ImageResponse

class OtherUserResponse(
    val id: Int,
    val firstName: String?,
    val lastName: String?,
    val photo: ImageResponse?,
    val gender: Int?,
    val relation: RelationResponse?,
    val eventRelation: EventRelationResponse?,
    val city: String?,
    val userBirthday: UserBirthdayResponse?
)
