/*
 * A dialog that can't be cancelled, showing a message taken from its arguments, a code field and
 * three buttons. Ok hides the keyboard and passes a non-empty code to the host activity's
 * onCodeConfirmed. Cancel dismisses the dialog, and resend calls the host's onSkipTour. Each
 * button's listener ignores repeat taps for DelayConfig.delay milliseconds. The host is found in
 * onActivityCreated, only if the activity implements WithdrawalCallback; otherwise Ok and resend
 * reach no callback.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.gifteka.R

class WithdrawalConfirmDialog : DialogFragment() {

    /**
     * Null until onActivityCreated, and it stays null when the activity doesn't implement the
     * interface; every use goes through ?. for that reason.
     */
    private var callback: WithdrawalCallback? = null

    /**
     * Set in onCreateDialog, before any button can be tapped.
     */
    private lateinit var etConfirmCode: EditText

    interface WithdrawalCallback {
        fun onCodeConfirmed(code: String)

        fun onSkipTour()
    }

    companion object Factory {
        private const val ARG_MESSAGE = "com.gifteka.arg.MESSAGE"

        /**
         * Use this factory: onCreateDialog reads arguments!!, so a dialog built with the bare
         * constructor throws there.
         */
        fun newInstance(message: String): WithdrawalConfirmDialog {
            val dialog = WithdrawalConfirmDialog()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflated without a parent, because the AlertDialog supplies the container through
        // setView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_withdrawal_confirm, null)

        // Back presses and taps outside the dialog no longer dismiss it, so the Cancel button is
        // the way to close it from inside.
        isCancelable = false
        etConfirmCode = view.findViewById(R.id.etConfirmCode)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)

        tvMessage.text = arguments!!.getString(ARG_MESSAGE)

        val btnOk = view.findViewById<Button>(R.id.btnOk)
        // Each button gets its own listener and canClick flag, so blocking one button doesn't
        // block the others.
        btnOk.setOnClickListener(ConfirmClickListener(DelayConfig.delay, this))

        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener(CancelClickListener(DelayConfig.delay, this))

        val btnResendCode = view.findViewById<Button>(R.id.btnResendCode)
        btnResendCode.setOnClickListener(ResendClickListener(DelayConfig.delay, this))

        val builder = AlertDialog.Builder(requireContext())
                .setView(view)

        return builder.create()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the activity is checked; a parent fragment that implements the interface is not
        // picked up.
        callback = if (activity is WithdrawalCallback) activity as WithdrawalCallback else null
    }

    private fun confirmCode() {
        val code = etConfirmCode.text.toString()
        // Empty input is ignored: the keyboard stays, no callback runs and the dialog stays open.
        // A valid code doesn't dismiss the dialog either.
        if (code.isNotEmpty()) {
            hideKeyboard(etConfirmCode)
            callback?.onCodeConfirmed(code)
        }
    }

    private fun hideKeyboard(view: View) {
        view.clearFocus()
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token; flags 0 adds no extra hide conditions.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun notifyResend() {
        // Resend is reported to the host through onSkipTour.
        callback?.onSkipTour()
    }


    // Ignores further clicks until the delay has passed.
    class ConfirmClickListener(private val delay: Long, private val dialog: WithdrawalConfirmDialog) : View.OnClickListener {

        /**
         * With a delay of 1000, for example: a tap at 0 ms runs, taps before 1000 ms are dropped,
         * and the posted runnable then sets the flag back to true.
         */
        private var canClick = true

        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                dialog.confirmCode()
                // Posted on the tapped view, so the reset runs on the main thread, the same thread
                // that reads the flag.
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }

    class CancelClickListener(private val delay: Long, private val dialog: WithdrawalConfirmDialog) : View.OnClickListener {

        private var canClick = true

        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                // Dismissing closes the dialog, so the reset posted below rarely matters for this
                // button.
                dialog.dismissDialog()
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }

    class ResendClickListener(private val delay: Long, private val dialog: WithdrawalConfirmDialog) : View.OnClickListener {

        private var canClick = true

        override fun onClick(view: View) {
            if (canClick) {
                canClick = false
                dialog.notifyResend()
                view.postDelayed({ canClick = true }, delay)
            }
        }
    }
}
