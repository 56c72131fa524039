/*
 * Holds one gift preference with its id, title, owning user id and type.
 */
package biz.cylevik.gifteka.data.network.services

class GiftPreferenceResponse(val id: Int,
                             val title: String?,
                             val userId: Int,
                             val type: Int)
