/*
 * Shows an alert dialog with a single text field whose hint and request code come from the
 * fragment arguments. The positive button passes the trimmed text to the listener; if that text is
 * empty, it shows a toast and reports nothing. The negative button reports null text. Both buttons
 * hide the keyboard and call the base handler before notifying. The builder writes the hint,
 * button text and request code into the arguments that onCreateDialog reads.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gifteka.R;

/**
 * Represents text input dialog
 *
 */
public class TextInputDialog extends BaseDialogFragment<TextInputDialog.TextInputListener> {
    /**
     * Interface notified dialog events
     */
    public interface TextInputListener {

        /**
         * Notify listener when a dialog button was pressed
         * @param isPositiveButton true if the positive button was pressed
         * @param requestCode request code
         * @param entered is entered text, null for the negative button
         * @param args extra dialog data
         */
        void onTextEntered(boolean isPositiveButton, int requestCode, String entered, Bundle args);
    }
//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                                 Fields
//----------------------------------------------------------------------------------------------------------------------------------------------
    private EditText input;
    /**
     * Read from the arguments in onCreateDialog and defaults to 0, so the callbacks see the
     * builder's value only after the dialog has been created.
     */
    private int requestCode;
//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                          Overrided dialog methods
//----------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts the view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text, null);
        input = (EditText)v.findViewById(R.id.editText);

        AlertDialog.Builder dialogBuilder = createDialogBuilder().setView(v);

        Bundle args = getArguments();
        String hint = args.getString("ARG_HINT");
        requestCode = args.getInt("ARG_REQUEST_CODE", 0);

        // An empty or missing hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        return dialogBuilder.create();
    }
//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onPositiveClick() {
        KeyboardKt.hideKeyboard(input);
        super.onPositiveClick();
        // Trimming makes whitespace-only input count as empty, e.g. "  " shows the toast while "
        // note " is sent as "note".
        String text = input.getText().toString().trim();
        if(text.isEmpty()){
            Toast.makeText(getContext(), R.string.events_calendar_note_add_empty, Toast.LENGTH_LONG).show();
        }else {
            getListener().onTextEntered(true, requestCode, text, getExtras());
        }
    }
//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onNegativeClick() {
        KeyboardKt.hideKeyboard(input);
        super.onNegativeClick();
        // The negative button always notifies, passing null as the text.
        getListener().onTextEntered(false, requestCode, null, getExtras());
    }

//----------------------------------------------------------------------------------------------------------------------------------------------
//                                                           Inner Builder Class
//----------------------------------------------------------------------------------------------------------------------------------------------
    public static class TextInputDialogBuilder extends BaseDialogBuilder<TextInputDialogBuilder> {

        /**
         * Constructs input dialog builder
         */
        public TextInputDialogBuilder(Context context) {
            super(context);

        }
        @Override
        public TextInputDialogBuilder setPositiveButtonText(int positiveButtonResId) {
            // Resolves the resource so both overloads store the same string under one key.
            return setPositiveButtonText(context.getString(positiveButtonResId));
        }

        @Override
        public TextInputDialogBuilder setPositiveButtonText(String positiveButtonText) {
            arguments.putString("PARAM_POSITIVE_BUTTON_TEXT", positiveButtonText);
            return (TextInputDialogBuilder) self();
        }

        public TextInputDialogBuilder setHint(int hintResId) {
            // The hint is stored already resolved to a string, which onCreateDialog reads with
            // getString under ARG_HINT.
            arguments.putString("ARG_HINT", context.getString(hintResId));
            return (TextInputDialogBuilder) self();
        }

        @Override
        public TextInputDialogBuilder setRequestCode(int requestCode) {
            // Stored under ARG_REQUEST_CODE, the key onCreateDialog reads into requestCode for
            // both callbacks.
            arguments.putInt("ARG_REQUEST_CODE", requestCode);
            return (TextInputDialogBuilder) self();
        }
        public TextInputDialog build() {
            return createFragment(TextInputDialog.class);
        }

    }
}
