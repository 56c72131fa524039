/*
 * Relation flags toward another user, with an optional friends-group type code.
 */
package biz.cylevik.gifteka.data.network

class RelationResponse(
    val incomingRequest: Boolean,
    val outgoingRequest: Boolean,
    val friend: Boolean,
    val blackList: Boolean,
    val ignoreList: Boolean,
    val friendsGroupType: Int?
)
