/*
 * Holds a contact group's id and its title.
 */
package biz.cylevik.gifteka.data.network.services

class GroupsResponse(val id: Int,
                     val title: String)
