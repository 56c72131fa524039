package unnamed

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.gifteka.R
import org.threeten.bp.LocalDateTime
import java.util.Random

/**
 * Helpers for news rows: one picks a random placeholder among three pattern drawables, one formats
 * a date against the current moment, and one builds a one- or two-part title where each part gets
 * its own text appearance.
 */
object NewsUtils {
    private val TAG = NewsUtils::class.java.simpleName

    /**
     * The generator is seeded from System.nanoTime, so placeholder picks differ between runs.
     */
    private val random = Random(System.nanoTime())

    private val PLACEHOLDER_IMAGES = arrayOf(
            R.drawable.bg_news_placeholder_pattern_first,
            R.drawable.bg_news_placeholder_pattern_second,
            R.drawable.bg_news_placeholder_pattern_third
    )


    fun randomPlaceholderRes(): Int {
        // nextInt(size) returns 0 to 2, so any of the three drawables can be chosen.
        val i = random.nextInt(PLACEHOLDER_IMAGES.size)
        return PLACEHOLDER_IMAGES[i]
    }

    fun formatDate(date: String): String {
        // The reference time is taken on each call, unlike BirthdayAdapter, which fixes it once.
        val now = LocalDateTime.now()
        return DateFormatting.formatDate(date, now)
    }


    fun buildTitleSpan(context: Context, firstPart: String? = null, secondPart: String? = null): Spannable {
        // Without a first part, the result is an empty span, or the second part alone in Body2
        // style.
        if (firstPart == null) {
            return when (secondPart) {
                null -> SpannableString("")
                else -> buildSingleSpan(context, secondPart)
            }
        }

        val result: SpannableString
        if (secondPart == null) {
            result = SpannableString(firstPart)
        } else {
            // For example, "ab" and "cd" give "ab cd", with Body2 on range 3 to 5 here and Body1
            // on range 0 to 2 below.
            result = SpannableString("$firstPart $secondPart")
            val startIndex = result.indexOf(secondPart)
            result.setSpan(TextAppearanceSpan(context, R.style.AppTheme_TextAppearance_Body2_Primary),
                    startIndex, startIndex + secondPart.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The first part always gets Body1, whether or not a second part follows.
        result.setSpan(TextAppearanceSpan(context, R.style.AppTheme_TextAppearance_Body1_Primary),
                0, firstPart.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return result
    }

    private fun buildSingleSpan(context: Context, content: String): Spannable {
        val text = SpannableString(content)
        // Searching the text for itself gives 0, so the span covers the whole string.
        val startIndex = text.indexOf(content)
        text.setSpan(TextAppearanceSpan(context, R.style.AppTheme_TextAppearance_Body2_Primary),
                startIndex, startIndex + content.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
