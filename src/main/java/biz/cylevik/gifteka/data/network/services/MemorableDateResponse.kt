/*
 * Plain holder for one memorable date: id, title, date text, and an optional description and user
 * id.
 */
package biz.cylevik.gifteka.data.network.services

class MemorableDateResponse(
    val id: Int,
    val title: String,
    val description: String?,
    val date: String,
    val userId: Int?
)
