/*
 * Builds the text the edit would produce and, when it has too many decimals, keeps the replaced
 * span as it was.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit that would leave more than digitsAfterPoint digits after the decimal point
 * (either '.' or ',').
 */
class DecimalDigitsInputFilter(private val digitsAfterPoint: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        val point = result.indexOfFirst { it == '.' || it == ',' }
        // With digitsAfterPoint 2, typing 4 into "1.23" gives "1.234": point is 1, 5 - 1 - 1 = 3 >
        // 2, so the old span comes back and the edit is dropped. Returning null accepts the edit.
        if (point >= 0 && result.length - point - 1 > digitsAfterPoint) {
            return dest.subSequence(dstart, dend)
        }
        return null
    }
}
