/*
 * Holds one note with its id, a date string and comment text.
 */
package biz.cylevik.gifteka.data.network.services

class NoteResponse (
    val id: Int,
    val date: String,
    val comment: String
)
