/*
 * Shows a short toast, either from a string resource or from a CharSequence message.
 */
package unnamed

import android.content.Context
import android.widget.Toast

infix fun Context.showToast(resId: Int) {
    return Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

infix fun Context.showToastMessage(message: CharSequence) {
    return Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
