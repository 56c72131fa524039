/*
 * Joins visibility ids with bare commas, so [2, 32] becomes "2,32" and an empty list gives an
 * empty string.
 */
package biz.cylevik.gifteka.models.preferences

class VisibilityHelper {

    companion object {
        fun convertToString(visibilitiesList: List<Int>): String {
            val builder = StringBuilder()
            visibilitiesList.forEach { value ->
                if (builder.isNotEmpty()) builder.append(",")
                builder.append(value)
            }
            return builder.toString()
        }
    }
}
