/*
 * Wraps the list of positioned friend entries as one model.
 */
package biz.cylevik.gifteka.models.defaults

class FBFriendModel(val items: List<FBFriend>)
