/*
 * Keeps the signed-in user and the session flag in SettingsStore, and moves the app between its
 * logged-in and logged-out states. login stores the user, sets IS_LOGGED_IN and restarts the task
 * at the app tour or the main screen. logout cancels notifications, stops the password reminder,
 * wipes all settings and the invite badge cache, then restarts at the launch intent. The current
 * user is cached in memory, loaded lazily from stored JSON, and each change to it turns
 * PasswordReminder on or off. The OkHttp authenticator sends any authentication challenge into
 * logout.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationManagerCompat
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.apptour.AppTourActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import com.google.gson.reflect.TypeToken
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object AuthManager {
    private var currentUser: MyUser? = null
    private val mainActivityClass = MainActivity::class.java
    private val authenticator = ForcedLogoutAuthenticator

    fun getAuthenticator(): Authenticator {
        return authenticator
    }

    fun getMainIntent(context: Context): Intent {
        return Intent(context, mainActivityClass)
    }

    val isLoggedIn: Boolean
        get() = SettingsStore.settings.getBoolean("IS_LOGGED_IN", false)

    /**
     * Reads the "user" key only while the cache is empty, so when nothing is stored the read
     * repeats on every call; the reminder is turned on only for a user without a password.
     */
    fun getCurrentUser(): MyUser? {
        if (currentUser == null) {
            currentUser = SettingsStore.getObject("user", MyUser::class.java)
            val user = currentUser
            PasswordReminder.setEnabled(user != null && !user.hasPassword)
        }
        return currentUser
    }

    /**
     * A null user clears only the in-memory cache; the stored JSON stays until clearSession wipes
     * the settings.
     */
    fun setCurrentUser(user: MyUser?) {
        currentUser = user
        if (user != null) {
            // The anonymous TypeToken subclass captures MyUser as the Gson Type that putObject
            // serializes with.
            val myUserToken: TypeToken<MyUser> = object : TypeToken<MyUser>() {}
            val type = myUserToken.type
            SettingsStore.putObject("user", user, type)
        }
        PasswordReminder.setEnabled(user != null && !user.hasPassword)
    }

    fun login(user: MyUser) {
        setCurrentUser(user)
        SettingsStore.editor.putBoolean("IS_LOGGED_IN", true).apply()

        if (user.firstLogin) {
            startClearedTask(AppTourActivity.createIntent(MainApp.instance, true))
        } else {
            startClearedTask(getMainIntent(MainApp.instance))
        }
    }

    fun logout() {
        NotificationManagerCompat.from(MainApp.instance).cancelAll()

        PasswordReminder.setEnabled(false)
        setCurrentUser(null)
        clearSession()

        BadgeEventInvitesCache.clearEventInvites()

        startClearedTask(MainApp.launchIntent)
    }

    private fun clearSession() {
        SettingsStore.clearSettings()
    }

    private fun startClearedTask(intent: Intent) {
        val context = MainApp.instance
        // CLEAR_TASK with NEW_TASK finishes every activity already in the task, and NEW_TASK is
        // required because the application context starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * OkHttp calls authenticate when a server answers 401; returning null means no retry, so the
     * call fails with that response while logout resets the app.
     */
    private object ForcedLogoutAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response?): Request? {
            return handleAuthFailure(route, response)
        }

        private fun handleAuthFailure(route: Route?, response: Response?): Request? {
            logout()
            return null
        }
    }
}
