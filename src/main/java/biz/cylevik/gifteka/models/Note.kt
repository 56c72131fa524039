/*
 * Plain data record pairing an id and a date with a comment string.
 */
package biz.cylevik.gifteka.models

data class Note(val id: Int,
           val date: String,
           val comment: String)
