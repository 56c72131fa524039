/*
 * Describes one default preference: title resource name, checked image name, colour, relative
 * position, scale and size in dp.
 */
package biz.cylevik.gifteka.models.defaults

class DefaultPreference(val titleResName: String,
                        val checkedImageName: String,
                        val color: String,
                        val relativeLeftMargin: Float,
                        val relativeTopMargin: Float,
                        val scale: Float,
                        val sizeInDp: Float)
