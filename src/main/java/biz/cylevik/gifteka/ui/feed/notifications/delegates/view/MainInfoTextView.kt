/*
 * A TextView that shows a notification body followed by two spaces and a date, styling the body
 * and the date with different text appearances. It shortens the body until the text fits within
 * maxLines. setData stores both parts in fields, and buildSpannable reads those fields to place
 * its spans, so the fields must match the text being built. onMeasure checks the laid-out line
 * count after each measure. When there are too many lines, it trims the stored body, adds an
 * ellipsis and measures again, repeating until the text fits or the body is empty.
 */
package biz.cylevik.gifteka.ui.feed.notifications.delegates.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.widget.TextView

import com.gifteka.R

class MainInfoTextView : TextView {
    private var fullText: String? = null
    private var date: String? = null

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    fun setData(text: String?, date: String) {
        this.fullText = text
        this.date = date
        // The two-space separator here matches the one used in the truncated form in onMeasure.
        setText(buildSpannable(text + "  " + date), TextView.BufferType.SPANNABLE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = layout
        if (layout != null) {
            val lineCount = layout.lineCount

            if (lineCount > maxLines && !fullText.isNullOrEmpty()) {
                // Trimming changes the stored body itself, so each pass starts from the previous
                // result; only a new setData restores the full text. For example, a 50-character
                // body becomes 47 characters plus "…  " plus the date.
                fullText = fullText?.dropLast(3)
                setText(buildSpannable(fullText + "…  " + date), TextView.BufferType.SPANNABLE)

                // measure calls onMeasure again, so this recursion is the loop that keeps trimming
                // three characters at a time.
                measure(widthMeasureSpec, heightMeasureSpec) // remeasure after truncating the text
            }
        }
    }

    private fun buildSpannable(text: String): SpannableString {
        val spannedText = SpannableString(text)

        val mainTextAppearance = TextAppearanceSpan(context,
                R.style.AppTheme_TextAppearance_SubHeading2)
        // The body style covers only the current fullText length, so on truncated text the
        // ellipsis and spaces fall outside it.
        spannedText.setSpan(mainTextAppearance, 0, fullText?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val dateTextAppearance = TextAppearanceSpan(context,
                R.style.AppTheme_TextAppearance_Caption)
        // The date is found at its first occurrence; if the same string also appears in the body,
        // the caption style starts there instead and runs to the end.
        val startDate = if (date != null) text.indexOf(date!!) else -1
        if (startDate != -1) {
            val endDate = spannedText.length
            spannedText.setSpan(dateTextAppearance, startDate, endDate, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannedText
    }

    companion object {
        private val TAG = MainInfoTextView::class.java.simpleName
    }
}
