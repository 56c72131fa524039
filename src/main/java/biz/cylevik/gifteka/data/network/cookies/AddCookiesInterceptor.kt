/*
 * Adds stored cookies to every outgoing request, reading the set that ReceivedCookiesInterceptor
 * writes under PREF_COOKIES in the default preferences.
 */
package biz.cylevik.gifteka.data.network.cookies

import android.content.Context
import android.preference.PreferenceManager
import okhttp3.Interceptor
import okhttp3.Response

const val PREF_COOKIES = "PREF_COOKIES"

/**
 * Sends back every cookie that ReceivedCookiesInterceptor stored in the default preferences.
 */
class AddCookiesInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(PREF_COOKIES, emptySet())
        // Each stored Set-Cookie value is sent as is, in its own Cookie header; an empty set adds
        // no header.
        for (cookie in cookies!!) {
            builder.addHeader("Cookie", cookie)
        }
        return chain.proceed(builder.build())
    }
}
