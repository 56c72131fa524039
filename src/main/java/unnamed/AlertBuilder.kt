/*
 * Stores alert settings until show, which passes them to the support AlertDialog.Builder and keeps
 * the shown dialog so dismiss can close it. A button appears only if positiveButton or
 * negativeButton was called, and its handler runs with the dialog as receiver.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * Collects an alert's title, message, buttons and flags; show builds and shows the dialog.
 */
class AlertBuilder(val ctx: Context) {

    /**
     * 0 lets AlertDialog.Builder fall back to the context's alert dialog theme.
     */
    private var theme: Int = 0
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveText: Int? = null
    private var positiveHandler: (DialogInterface.() -> Unit)? = null
    private var negativeText: Int? = null
    private var negativeHandler: (DialogInterface.() -> Unit)? = null
    private var dialog: AlertDialog? = null

    var cancelable: Boolean = true

    fun setTheme(theme: Int) {
        this.theme = theme
    }

    fun setTitle(resId: Int) {
        // Resolved at once against ctx, so the string reflects the configuration at this call.
        title = ctx.getString(resId)
    }

    fun setMessage(resId: Int) {
        message = ctx.getString(resId)
    }

    fun positiveButton(textResId: Int = android.R.string.ok, handler: DialogInterface.() -> Unit = {}) {
        positiveText = textResId
        positiveHandler = handler
    }

    fun negativeButton(textResId: Int = android.R.string.cancel, handler: DialogInterface.() -> Unit = {}) {
        negativeText = textResId
        negativeHandler = handler
    }

    /**
     * Does nothing before the first show, when no dialog is stored.
     */
    fun dismiss() {
        dialog?.dismiss()
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(ctx, theme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
        positiveText?.let { text -> builder.setPositiveButton(text) { dialog, _ -> positiveHandler?.invoke(dialog) } }
        negativeText?.let { text -> builder.setNegativeButton(text) { dialog, _ -> negativeHandler?.invoke(dialog) } }
        // A second show replaces the stored dialog, so dismiss then reaches only the newest one.
        return builder.show().also { dialog = it }
    }
}
