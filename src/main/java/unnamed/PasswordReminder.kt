/*
 * Opens the change-password screen on selected session counts for a signed-in user.
 * setEnabled(true) subscribes to SessionEvent on the app bus. Each event is moved to the main
 * thread and passes two filters, a current user exists and its sessionNumber is in amountOptions,
 * before the screen starts. AuthManager calls setEnabled whenever the current user changes,
 * turning it on only for users without a password.
 */
package unnamed

import android.content.Intent
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.ui.settings.password.ChangePasswordActivity
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

object PasswordReminder {

    /**
     * Session numbers that trigger the reminder: session 4 opens the screen, session 5 does not.
     */
    val amountOptions: List<Int> = listOf(2, 4, 6, 10, 12, 15, 20, 25, 30, 40, 50, 65, 80, 100)
    private var subscription: Subscription? = null

    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled

        if (enabled) {
            subscribe()
        } else {
            unsubscribe()
        }
    }

    private fun unsubscribe() {
        subscription?.unsubscribe()
        subscription = null
    }

    fun openChangePassword() {
        val appContext = MainApp.instance
        val intent = ChangePasswordActivity.createIntent(appContext).apply {
            // NEW_TASK is needed because the screen is started from the application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        appContext.startActivity(intent)
    }

    private fun subscribe() {
        // Dropping the previous subscription first keeps repeated setEnabled(true) calls from
        // opening the screen more than once per event.
        unsubscribe()

        subscription = MainApp.bus
                .observe(MainApp.SessionEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(UserLoggedInFilter)
                .filter(AmountOptionFilter)
                .subscribe(PasswordScreenAction)
    }

    private object UserLoggedInFilter : Func1<MainApp.SessionEvent, Boolean> {
        override fun call(sessionEvent: MainApp.SessionEvent): Boolean {
            // Reads the user when the event arrives, so an event that comes after the user is
            // cleared is dropped.
            return AuthManager.getCurrentUser() != null
        }
    }

    private object AmountOptionFilter : Func1<MainApp.SessionEvent, Boolean> {
        override fun call(sessionEvent: MainApp.SessionEvent): Boolean {
            return amountOptions.contains(sessionEvent.sessionNumber)
        }
    }

    private object PasswordScreenAction : Action1<MainApp.SessionEvent> {
        override fun call(sessionEvent: MainApp.SessionEvent) {
            openChangePassword()
        }
    }
}
