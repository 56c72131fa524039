/*
 * Base activity that gives screens a toolbar with a back button, a progress dialog, at most one
 * alert dialog at a time, handling of special API error codes, ban dialogs, logout and analytics.
 * onCreate creates the progress dialog and the logout presenter, so subclasses must call
 * super.onCreate before using them. setContentView then finds the toolbar and sets it up. The
 * resumed flag and the pendingActions queue let callers put off work until onPostResume.
 * screenName, set by assignScreenName, drives screen tracking on each onResume and every
 * trackAction call.
 */
package biz.cylevik.gifteka.ui.base

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import com.gifteka.R
import unnamed.AnalyticsController
import unnamed.AuthManager
import unnamed.BaseView
import unnamed.DateFormatting
import unnamed.LogoutPresenter
import unnamed.LogoutPresenter.LogoutView
import unnamed.showToastMessage

open class BaseActivity : AppCompatActivity(), BaseView, LogoutView {


    /**
     * Null when the layout has no R.id.toolbar; setupActionBar then does nothing.
     */
    var toolbar: Toolbar? = null
    private var alertDialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null
    private lateinit var exitPresenter: LogoutPresenter
    /**
     * Stays null until assignScreenName is called; while null, no screen or action is tracked.
     */
    protected var screenName: String? = null; private set
    /**
     * True from onPostResume until onSaveInstanceState; runWhenResumed queues actions while it is
     * false.
     */
    private var resumed: Boolean = false
    private val pendingActions = ArrayList<() -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this)
        progressDialog?.isIndeterminate = true
        exitPresenter = LogoutPresenter(this)
    }

    /**
     * Any subclass that sets its layout by resource id gets the toolbar lookup and back button
     * automatically.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        toolbar = findViewById(R.id.toolbar)
        setupActionBar(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Once state is saved, later runWhenResumed actions are queued until the next
        // onPostResume.
        resumed = false
    }

    override fun onPostResume() {
        super.onPostResume()
        DateFormatting.initialize()
        resumed = true
        // The flag is set before the queue runs, so an action that calls runWhenResumed again runs
        // at once and does not add to the list being iterated.
        for (action in pendingActions) action()
        pendingActions.clear()
    }

    fun runWhenResumed(action: () -> Unit) {
        if (resumed) action() else pendingActions.add(action)
    }

    fun setupActionBar(showBackButton: Boolean) {
        val toolbar = toolbar ?: return
        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar was just given a toolbar.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(showBackButton)
            setDisplayShowHomeEnabled(showBackButton)
            setDisplayUseLogoEnabled(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up/home item behaves like the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoadingDialog(message: String?) {
        // A null message falls back to the generic loading text.
        progressDialog?.setMessage(message ?: getString(R.string.loading))
        progressDialog?.show()
    }

    override fun hideLoadingDialog() {
        progressDialog?.dismiss()
    }

    // Only one dialog is shown at a time
    private fun showDialog(dialog: AlertDialog) {
        // Dismisses any previous dialog before replacing the reference, so dialogs never stack.
        alertDialog?.let { it.dismiss() }
        alertDialog = dialog
        alertDialog!!.show()
    }

    /**
     * Returns true when the code was handled with a dialog and false otherwise, so callers fall
     * back to generic display. For example, 15003 shows a ban dialog and returns true, while 500
     * returns false.
     */
    fun handleErrorCode(errorCode: Int, message: String?): Boolean {
        when (errorCode) {
            // The CLEAR_TOP and SINGLE_TOP flags bring an existing profile screen forward with the
            // new intent instead of stacking a second copy.
            15001 -> if (AuthManager.isLoggedIn) {
                showDialog(AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, { _, _ ->
                            val intent = OtherUserProfileActivity
                                    .createIntent(this, ApiException(errorCode, message!!))
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        })
                        .setCancelable(false)
                        .create())
            } else {
                // Here the dialog's only button finishes the current activity.
                showYouBannedDialogUnlogged(DialogInterface.OnClickListener { dialog, which -> finish() })
            }
            15002 ->
                showDialog(AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, { _, _ ->
                            val intent = EventActivity.createIntentBuilder(this)
                                    .withException(ApiException(errorCode, message!!))
                                    .build()
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        })
                        .setCancelable(false)
                        .create())
            15003 -> {
                showYouBannedDialog()
                return true
            }
            else -> return false
        }
        return true
    }

    override fun showError(code: Int, message: String?, isErrorMessage: Boolean) {
        // Codes handled with a dialog stop here; any other code is shown either through the
        // overridable showErrorMessage or as a toast.
        if (handleErrorCode(code, message)) return
        handleErrorCode(code, message)
        if (isErrorMessage) showErrorMessage(message)
        else showToastMessage(message ?: getString(R.string.data_form_error_message))
    }

    fun showYouBannedDialog() {
        // Logged-in users are offered a logout; others only get a button that dismisses the
        // dialog.
        if (AuthManager.isLoggedIn) {
            showYouBannedDialogLogged()
        } else {
            showYouBannedDialogUnlogged()
        }
    }

    private fun showYouBannedDialogLogged() {
        showDialog(AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_you_banned)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.error_you_banned_action_logout, { _, _ -> logout() })
                .create())
    }

    /**
     * With the default null listener, the button just dismisses the dialog.
     */
    private fun showYouBannedDialogUnlogged(listener: DialogInterface.OnClickListener? = null) {
        showDialog(AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_you_banned)
                .setPositiveButton(android.R.string.cancel, listener)
                .create())
    }

    fun logout() {
        exitPresenter.logout()
    }

    /**
     * LogoutView callback that passes on to AuthManager.logout.
     */
    override fun onLoggedOut() {
        AuthManager.logout()
    }

    /**
     * Open so that subclasses can show form errors their own way instead of as a toast.
     */
    open fun showErrorMessage(message: String?) {
        showToastMessage(message ?: getString(R.string.data_form_error_message))
    }

    companion object {

    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back to a screen counts as another view.
        if (screenName != null) {
            AnalyticsController.trackScreen(screenName!!)
        }
    }

    protected fun assignScreenName(screenName: String) {
        this.screenName = screenName
    }

    fun trackAction(action: String) {
        screenName?.let { AnalyticsController.trackAction(it, action) }
    }

}
