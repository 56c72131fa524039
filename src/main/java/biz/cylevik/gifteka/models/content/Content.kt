/*
 * Base for content kinds; each instance has a fixed integer id.
 */
package biz.cylevik.gifteka.models.content

abstract class Content(val id: Int)
