/*
 * Wraps Facebook SDK login and token state, and compares the SDK's current profile with the
 * fbUserId of the app's signed-in user. Both login overloads first log out of the SDK so each
 * attempt starts without a cached session, then request the read permissions in PERMISSIONS. Login
 * results are delivered through a CallbackManager made by createCallbackManager.
 */
package unnamed

import android.app.Activity
import android.support.v4.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.Profile
import com.facebook.login.LoginManager

object FacebookAuth {
    private val PERMISSIONS = listOf("public_profile", "email", "user_birthday", "user_friends")
    fun createCallbackManager(): CallbackManager {
        return CallbackManager.Factory.create()
    }

    /**
     * False when no user is signed in.
     */
    val hasFacebookLinked: Boolean
        get() = AuthManager.getCurrentUser()?.fbUserId != null

    val hasValidToken: Boolean
        get() {
            val accessToken = AccessToken.getCurrentAccessToken()
            return accessToken != null && !accessToken.isExpired
        }

    /**
     * Also true when there is no profile and no linked id (or no user), since both sides are then
     * null.
     */
    val isCurrentProfileLinked: Boolean
        get() {
            val profile = Profile.getCurrentProfile()
            return profile?.id == AuthManager.getCurrentUser()?.fbUserId
        }

    fun getAccessToken(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken?.token
    }

    fun login(activity: Activity) {
        // Clearing the SDK session first makes the dialog ask again instead of reusing the
        // previous account.
        logOut2()
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS)
    }

    fun login(fragment: Fragment) {
        logOut2()
        LoginManager.getInstance().logInWithReadPermissions(fragment, PERMISSIONS)
    }

    fun logOut2() {
        LoginManager.getInstance().logOut()
    }
}
