/*
 * Holds one default gift's title, image references, relative position on screen, and its sizes in
 * dp when checked and unchecked.
 */
package biz.cylevik.gifteka.models.defaults

class DefaultGift(val title: String,
                  val imageId: Int,
                  val image: String,
                  val relativeLeftMargin: Float,
                  val relativeTopMargin: Float,
                  val checkedSizeInDp: Float,
                  val uncheckedSizeInDp: Float) {
    /**
     * Unchecked size divided by checked size, so 40 and 60 dp give about 0.67; a zero checked size
     * gives Infinity or NaN, not an exception.
     */
    fun scale() = uncheckedSizeInDp / checkedSizeInDp
}
