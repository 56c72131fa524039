/*
 * Copies the Set-Cookie headers of each response into the default preferences under PREF_COOKIES
 * for AddCookiesInterceptor to send, then returns the response unchanged.
 */
package biz.cylevik.gifteka.data.network.cookies

import android.content.Context
import android.preference.PreferenceManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the cookies of the last response that set any, in the default preferences, so they are
 * wiped with the other settings on logout.
 */
class ReceivedCookiesInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        if (cookies.isNotEmpty()) {
            // The stored set is replaced, not merged: one response setting a and b, then another
            // setting c, leaves only c.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(PREF_COOKIES, HashSet(cookies))
                .apply()
        }
        return response
    }
}
