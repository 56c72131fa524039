/*
 * An extension that sets a TextView's text from an HTML string.
 */
package unnamed

import android.os.Build
import android.text.Html
import android.widget.TextView

/**
 * Shows html as styled text; on N and above the legacy mode flag is passed, as the one-argument
 * fromHtml is deprecated there.
 */
fun TextView.setHtmlText(html: String) {
    // Both branches yield a Spanned, so the markup's styling is kept on every API level.
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(html)
}
