/*
 * Reads a builder's arguments back into an AlertDialog.Builder and resolves who receives results.
 * onCreate applies the cancelable flag. Subclasses build their dialog from createDialogBuilder and
 * override the click hooks, which do nothing here, reporting to getListener with getRequestCode
 * and getExtras.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Dialog fragment set up by a {@link BaseDialogBuilder}: title, message, buttons, request code and
 * extras come from its arguments. Results go to the listener: the target fragment given to the
 * builder, else the parent fragment, else the activity.
 *
 * @param <L> listener type
 */
public abstract class BaseDialogFragment<L> extends DialogFragment {

    /**
     * Set only by BaseDialogBuilder.createFragment. As a plain field it is not kept in the
     * arguments, so after the fragment is recreated it is null and getListener falls back.
     */
    Fragment targetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to true when the builder never set the flag.
            setCancelable(args.getBoolean(BaseDialogBuilder.PARAM_CANCELABLE, true));
        }
    }

    /**
     * Builder with the title, message and buttons from the arguments.
     */
    protected AlertDialog.Builder createDialogBuilder() {
        // getActivity supplies the context, so this must run while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        Bundle args = getArguments();
        if (args == null) {
            return builder;
        }
        String title = args.getString(BaseDialogBuilder.PARAM_TITLE);
        // Null or empty text is skipped, so the dialog gets no title or message at all rather than
        // a blank one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        String message = args.getString(BaseDialogBuilder.PARAM_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        String positive = args.getString(BaseDialogBuilder.PARAM_POSITIVE_BUTTON_TEXT);
        // A button is added only when its text was set, and its click goes to the overridable
        // hook.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick();
                }
            });
        }
        String negative = args.getString(BaseDialogBuilder.PARAM_NEGATIVE_BUTTON_TEXT);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick();
                }
            });
        }
        return builder;
    }

    protected void onPositiveClick() {
    }

    protected void onNegativeClick() {
    }

    @SuppressWarnings("unchecked")
    protected L getListener() {
        // Order: explicit target, then parent fragment, then activity. The cast is unchecked, so a
        // listener of the wrong type fails only where the caller uses it as L.
        if (targetListener != null) {
            return (L) targetListener;
        }
        Fragment parent = getParentFragment();
        if (parent != null) {
            return (L) parent;
        }
        return (L) getActivity();
    }

    protected int getRequestCode() {
        Bundle args = getArguments();
        // Returns 0 both with no arguments and with no request code set, so the two cases look the
        // same.
        return args == null ? 0 : args.getInt(BaseDialogBuilder.PARAM_REQUEST_CODE, 0);
    }

    protected Bundle getExtras() {
        Bundle args = getArguments();
        // Null when no extras were set.
        return args == null ? null : args.getBundle(BaseDialogBuilder.PARAM_EXTRAS);
    }
}
