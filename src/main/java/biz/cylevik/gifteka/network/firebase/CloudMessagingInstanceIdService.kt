/*
 * Reacts to Firebase instance ID token refreshes by logging the new token and passing it to
 * FirebaseTokenRegistrar.registerDevice.
 */
package biz.cylevik.gifteka.network.firebase

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import unnamed.FirebaseTokenRegistrar

class CloudMessagingInstanceIdService : FirebaseInstanceIdService()
{
    companion object
    {
        private val TAG = CloudMessagingInstanceIdService::class.java.simpleName
    }

    private val tokenStore = FirebaseTokenRegistrar()

    override fun onTokenRefresh()
    {
        // The token is read at refresh time rather than kept in a field, so the store receives the
        // value current at that moment.
        val refreshedToken = FirebaseInstanceId
                .getInstance()
                .token
        Log.d(TAG, "Refreshed token: $refreshedToken")

        // Hand the new token on to the token store
        tokenStore.registerDevice(refreshedToken)
    }

}
