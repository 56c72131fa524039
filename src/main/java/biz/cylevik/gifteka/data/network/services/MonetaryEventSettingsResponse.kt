/*
 * Holds an event's money settings: an amount kept as a string, a comment and two flags.
 */
package biz.cylevik.gifteka.data.network.services

class MonetaryEventSettingsResponse(
    val summ: String,
    val comment: String,
    val isHideSumm: Boolean,
    val isMoneyWillReturn: Boolean
)
