/*
 * Gives fragments a shared BaseView base. Errors go first to the hosting BaseActivity, and a
 * blocking progress dialog covers loading. Screens and actions are tracked in analytics. onResume
 * runs and clears any queued actions, then reports the screen name set by setScreenName.
 * trackAction reports against a ScreenTitleProvider's screenName, or else that stored name.
 */
package unnamed

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R

/**
 * Реализует функциональность BaseView
 */
open class BaseFragment : Fragment(), BaseView{

    /**
     * Set true in onResume and false once instance state is saved, so it spans those two calls.
     */
    private var resumed = false

    private var assignedScreenName: String? = null

    private var progressDialog: Dialog? = null

    /**
     * Actions here run in insertion order on the next onResume.
     */
    private val pendingActions = ArrayList<Runnable>()

    val dataBaseActivity: BaseActivity?
        get() = activity as BaseActivity?

    val toolbar: Toolbar?
        get() = dataBaseActivity?.toolbar


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        for (pendingAction in pendingActions) {
            pendingAction.run()
        }
        // Cleared after the loop so each queued action runs only once.
        pendingActions.clear()
        assignedScreenName?.let { AnalyticsController.trackScreen(it) }
    }

    override fun showError(code: Int, message: String?, red: Boolean) {
        val activity = this.dataBaseActivity
        // Only a true result from the host's handleErrorCode suppresses local display; a missing
        // activity yields null, which falls through.
        if (activity?.handleErrorCode(code, message) != true) {
            if (red) {
                showErrorMessage(message)
            } else {
                this.activity?.showToastMessage(message ?: getString(com.gifteka.R.string.data_form_error_message))
            }
        }
    }

    open fun showErrorMessage(message: String?) {
        this.activity?.showToastMessage(message ?: getString(com.gifteka.R.string.data_form_error_message))
    }

    override fun showLoadingDialog(message: String?) {
        // The dialog is indeterminate and not cancelable, so it stays up until
        // hideLoadingDialog.
        progressDialog = ProgressDialog.show(
            this.context, null, message ?: getString(R.string.loading), true, false
        )
    }

    override fun hideLoadingDialog() {
        progressDialog?.dismiss()
        // Nulled so a repeated hide does nothing.
        progressDialog = null
    }

    protected fun setScreenName(screenName: String) {
        this.assignedScreenName = screenName
    }


    protected fun trackAction(action: String) {
        // Skips tracking while the fragment is not attached.
        if (!isAdded) {
            return
        }
        // A ScreenTitleProvider's own screenName wins over the stored one; with neither, nothing
        // is tracked.
        val screenName = (this as? AnalyticsController.ScreenTitleProvider)?.screenName ?: this.assignedScreenName
        if (screenName != null) {
            AnalyticsController.trackAction(screenName, action)
        }
    }
}
