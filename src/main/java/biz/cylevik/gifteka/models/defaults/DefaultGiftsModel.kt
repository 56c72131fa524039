/*
 * Wraps the list of default gifts as a single model object.
 */
package biz.cylevik.gifteka.models.defaults

class DefaultGiftsModel(val gifts: List<DefaultGift>)
