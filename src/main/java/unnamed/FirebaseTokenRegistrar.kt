/*
 * Registers the device's Firebase token with the backend and unregisters it, keeping a flag in
 * SettingsStore that records whether a registration is still owed. registerDevice sends a request
 * only for a logged-in user with a non-null token. A failure, a refusal or a skipped attempt
 * leaves NEED_REGISTER_DEVICE true, so callers checking needsRegistration can retry later.
 * unregisterDevice sends the token for removal and calls onComplete after the request ends, or at
 * once when there is no token.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.PushService
import com.gifteka.R
import com.google.firebase.iid.FirebaseInstanceId
import rx.Observable
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Manage registration and unregistration Firebase token on backend
 */
class FirebaseTokenRegistrar {

    companion object {
        private val tag = FirebaseTokenRegistrar::class.java.simpleName

        /**
         * Defaults to true, so until an attempt has been recorded a registration counts as owed.
         */
        fun needsRegistration(): Boolean = SettingsStore.settings.getBoolean("NEED_REGISTER_DEVICE", true)

        /**
         * Written with apply, so the flag is persisted asynchronously.
         */
        private fun setNeedsRegistration(value: Boolean) {
            SettingsStore.editor.putBoolean("NEED_REGISTER_DEVICE", value).apply()
        }
    }

    private val pushService: PushService = RestApi.createService(PushService::class.java)

    fun registerDevice(currentToken: String? = null) {
        // A caller can pass a freshly issued token; otherwise the token FirebaseInstanceId
        // currently holds is used, and that may be null.
        val token = currentToken ?: FirebaseInstanceId.getInstance().token
        Log.i(tag, "Try to register Firebase token: $token")
        // register only if user is logged in
        if (AuthManager.isLoggedIn && token != null) {
            // The request is subscribed on the io scheduler and passes through networkTransformer,
            // and its result is delivered on the main thread.
            pushService.registerDevice(token)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(result: Boolean?) {
                        // A null result counts as not registered: true clears the flag, while
                        // false or null keep it set.
                        val registered = result ?: false
                        Log.d(tag, "Firebase token was registered: $registered")
                        setNeedsRegistration(!registered)
                    }

                    override fun onError(error: Throwable) {
                        // The two branches differ only in logging; both keep the flag true so a
                        // later attempt retries.
                        when (error) {
                            is ApiException -> {
                                Log.d(tag, "Firebase token was not registered, try again later")
                                setNeedsRegistration(true)
                            }
                            else -> {
                                Log.d("Network", error.message, error)
                                val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                ApiException(-1, errorMsg)
                                Log.d(tag, "Firebase token was not registered, try again later")
                                setNeedsRegistration(true)
                            }
                        }
                    }
                })
        } else {
            Log.i(tag, "User not logged now or token is null")
            setNeedsRegistration(true)
        }
    }

    fun unregisterDevice(onComplete: () -> Unit) {
        val token = FirebaseInstanceId.getInstance().token
        if (token != null) {
            Log.d(tag, "Firebase token not null, do unregister")
            pushService.unregisterDevice(token)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(onComplete)
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(result: Boolean?) {
                        // do nothing
                    }

                    override fun onError(error: Throwable) {
                        // On any error the local Firebase instance ID is deleted in the
                        // background, which drops the device's token; the result and any failure
                        // of that deletion are ignored.
                        when (error) {
                            is ApiException -> {
                                Observable.fromCallable {
                                    FirebaseInstanceId.getInstance().deleteInstanceId()
                                }.subscribeOn(Schedulers.io()).subscribe({ }, { })
                            }
                            else -> {
                                Log.d("Network", error.message, error)
                                val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                ApiException(-1, errorMsg)
                                Observable.fromCallable {
                                    FirebaseInstanceId.getInstance().deleteInstanceId()
                                }.subscribeOn(Schedulers.io()).subscribe({ }, { })
                            }
                        }
                    }
                })
        } else {
            Log.d(tag, "Firebase token was null, call onComplete")
            // With no token there is nothing to unregister, so the callback fires synchronously on
            // the caller's thread.
            onComplete()
        }
    }
}
