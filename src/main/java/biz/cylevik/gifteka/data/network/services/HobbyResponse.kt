/*
 * Holds one hobby as returned by the server, with an optional owner id.
 */
package biz.cylevik.gifteka.data.network.services

class HobbyResponse(val id: Int,
                    val title: String,
                    val titleEn: String,
                    val userId: Int?)
