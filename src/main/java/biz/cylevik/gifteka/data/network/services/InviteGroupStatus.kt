/*
 * Wraps a single Int status parsed from a server reply.
 */
package biz.cylevik.gifteka.data.network.services

class InviteGroupStatus(val status: Int)
