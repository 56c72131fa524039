/*
 * Default methods that let a screen swap its main view for a spinner or an error text.
 * bindLoadAndError must run after the main view has a parent. It builds both views, stores the
 * error text and a ViewStateSwitcher over that parent through the host's properties, and registers
 * the three names. The switchTo helpers only forward a name to that switcher.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A screen whose main view is swapped with a load and an error view ("main", "load", "error").
 * bindLoadAndError adds both views beside the main view and sets up the switcher.
 */
interface LoadStateHost {

    val mainView: View

    var viewCrossFadeAnimator: ViewStateSwitcher

    var tvErrorMessage: TextView

    /**
     * Called when the user taps the error view.
     */
    fun onRetry()

    /**
     * Only sets the main view visible, bypassing the switcher.
     */
    fun showDefaultState() {
        mainView.visibility = View.VISIBLE
    }

    fun bindLoadAndError(context: Context) {
        bindLoadAndError(this, context)
    }

    /**
     * Everything is bound on host rather than on the receiver; the one-argument overload passes
     * this.
     */
    fun bindLoadAndError(host: LoadStateHost, context: Context) {
        // The cast fails when the main view has no parent yet.
        val container = host.mainView.parent as ViewGroup
        val loadView = FrameLayout(context)
        loadView.addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val errorView = TextView(context)
        errorView.gravity = Gravity.CENTER
        errorView.setOnClickListener { host.onRetry() }
        host.tvErrorMessage = errorView
        host.viewCrossFadeAnimator = ViewStateSwitcher(container).apply {
            addState("main", host.mainView)
            addState("load", loadView)
            addState("error", errorView)
        }
    }

    /**
     * animated defaults to true in every helper.
     */
    fun switchTo(state: String, animated: Boolean = true) {
        viewCrossFadeAnimator.switchTo(state, animated)
    }

    fun switchToLoad(animated: Boolean = true) {
        switchTo("load", animated)
    }

    fun switchToError(animated: Boolean = true) {
        switchTo("error", animated)
    }

    fun switchToMain(animated: Boolean = true) {
        switchTo("main", animated)
    }

    fun switchToEmpty(animated: Boolean = true) {
        switchTo("empty", animated)
    }
}
