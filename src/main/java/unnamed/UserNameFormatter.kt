/*
 * Builds a styled full name for a user: the text before the last name gets a regular sans-serif
 * typeface and the last name gets the medium weight. The position of the last name inside the full
 * name decides which spans are applied.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan

import biz.cylevik.gifteka.models.users.User

object UserNameFormatter {
    private val TAG: String = UserNameFormatter::class.java.simpleName
    private val regularSpan = TypefaceSpan("sans-serif")
    private val mediumSpan = TypefaceSpan("sans-serif-medium")

    fun formatName(user: User): SpannableString {
        val spannable = SpannableString(user.getFullName())

        //bold the last name
        val fullName = user.getFullName()!!
        // For "Ann Lee" with last name "Lee", the index is 4. The regular span then covers 0 to 3
        // and the medium span covers 4 to 7. An index of 0 or -1 (not found) applies no span.
        val lastNameIndex = indexOfLastName(fullName, user.lastName)
        if (lastNameIndex > 0) {
            spannable.setSpan(regularSpan, 0, lastNameIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (user.lastName != null) {
                spannable.setSpan(mediumSpan, lastNameIndex, fullName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    private fun indexOfLastName(fullName: String, lastName: String?): Int {
        return if (lastName == null) {
            // With no last name, the index is the full length, so only the regular span is set,
            // over all but the last character.
            fullName.length
        } else fullName.indexOf(lastName)

    }
}
