/*
 * Fluent base for dialog builders. Each setter stores one value in a single arguments Bundle under
 * a key that BaseDialogFragment reads back, and returns the concrete builder through self(), so
 * chained calls keep the subclass's own methods. Overloads taking a resource id resolve the text
 * through the context at call time. createFragment then creates the fragment reflectively and
 * hands it the bundle and the target fragment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Collects a dialog's settings in its arguments and creates the dialog fragment.
 *
 * @param <B> the builder's own type, returned by the setters
 */
public abstract class BaseDialogBuilder<B extends BaseDialogBuilder<B>> {

    static final String PARAM_TITLE = "PARAM_TITLE";
    static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    static final String PARAM_POSITIVE_BUTTON_TEXT = "PARAM_POSITIVE_BUTTON_TEXT";
    static final String PARAM_NEGATIVE_BUTTON_TEXT = "PARAM_NEGATIVE_BUTTON_TEXT";
    static final String PARAM_CANCELABLE = "PARAM_CANCELABLE";
    static final String PARAM_REQUEST_CODE = "ARG_REQUEST_CODE";
    static final String PARAM_EXTRAS = "PARAM_EXTRAS";

    protected final Context context;
    /**
     * One bundle per builder. Every setter writes into it, and createFragment passes this same
     * instance to the fragment.
     */
    protected final Bundle arguments = new Bundle();
    /**
     * When left null, the fragment's getListener falls back to the parent fragment, then the
     * activity.
     */
    private Fragment targetFragment;

    public BaseDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * The unchecked cast holds as long as each subclass names itself as B, as in class X extends
     * BaseDialogBuilder<X>.
     */
    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B setTitle(int titleResId) {
        // The string is resolved now, so the argument holds plain text rather than a resource id.
        return setTitle(context.getString(titleResId));
    }

    public B setTitle(String title) {
        arguments.putString(PARAM_TITLE, title);
        return self();
    }

    public B setMessage(int messageResId) {
        return setMessage(context.getString(messageResId));
    }

    public B setMessage(String message) {
        arguments.putString(PARAM_MESSAGE, message);
        return self();
    }

    public B setPositiveButtonText(int positiveButtonResId) {
        return setPositiveButtonText(context.getString(positiveButtonResId));
    }

    public B setPositiveButtonText(String positiveButtonText) {
        arguments.putString(PARAM_POSITIVE_BUTTON_TEXT, positiveButtonText);
        return self();
    }

    public B setNegativeButtonText(int negativeButtonResId) {
        return setNegativeButtonText(context.getString(negativeButtonResId));
    }

    public B setNegativeButtonText(String negativeButtonText) {
        arguments.putString(PARAM_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        return self();
    }

    public B setCancelable(boolean cancelable) {
        // If this is never called, the fragment's onCreate uses the default of true.
        arguments.putBoolean(PARAM_CANCELABLE, cancelable);
        return self();
    }

    public B setRequestCode(int requestCode) {
        // Left unset, the fragment's getRequestCode returns 0.
        arguments.putInt(PARAM_REQUEST_CODE, requestCode);
        return self();
    }

    /**
     * Extra data handed back to the listener with the result.
     */
    public B setArguments(Bundle extras) {
        // Stored as a nested bundle, so its keys cannot clash with the PARAM_ keys.
        arguments.putBundle(PARAM_EXTRAS, extras);
        return self();
    }

    public B setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        return self();
    }

    /**
     * newInstance needs a public no-argument constructor on F, and its checked exceptions are
     * rethrown as IllegalStateException. targetListener is package-private, so only code in this
     * package sets it.
     */
    protected <F extends BaseDialogFragment<?>> F createFragment(Class<F> fragmentClass) {
        try {
            F fragment = fragmentClass.newInstance();
            fragment.setArguments(arguments);
            fragment.targetListener = targetFragment;
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
