/*
 * Builds one Retrofit instance in init, on an OkHttp client with cookie interceptors, the given
 * authenticator and fixed headers, and a Gson converter with custom deserializers. createService
 * reads that instance, so init must run first, or the lateinit retrofit throws on access.
 */
package biz.cylevik.gifteka.data.network

import android.content.Context
import biz.cylevik.gifteka.data.feed.notifications.NotificationDeserializer
import biz.cylevik.gifteka.data.feed.notifications.NotificationTypeDeserializer
import biz.cylevik.gifteka.data.feed.notifications.TransactionInfoDeserializer
import biz.cylevik.gifteka.data.feed.notifications.TransactionInfoStateDeserializer
import biz.cylevik.gifteka.data.network.cookies.AddCookiesInterceptor
import biz.cylevik.gifteka.data.network.cookies.ReceivedCookiesInterceptor
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.domain.feed.notifications.TransactionInfo
import biz.cylevik.gifteka.models.Currency
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.CurrencyDeserializer
import unnamed.Notification
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.util.concurrent.TimeUnit

object RestApi {
    private lateinit var retrofit: Retrofit

    /**
     * Each call builds a new client and replaces retrofit; services created before that stay bound
     * to the previous instance.
     */
    fun init(context: Context,
             authenticator: Authenticator) {
        // Connect and read timeouts are 10 seconds each. The two cookie interceptors run in the
        // order they are added, once per call. OkHttp asks the authenticator for new credentials
        // when a response demands authentication, such as a 401.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(NetworkConst.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(NetworkConst.READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(AddCookiesInterceptor(context))
            .addInterceptor(ReceivedCookiesInterceptor(context))
            .authenticator(authenticator)

        //to add custom header to each request
        okHttpClient.addNetworkInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header(NetworkConst.Header.KEY, NetworkConst.Header.VALUE)
                .header(NetworkConst.Header.VERSION_HEADER, NetworkConst.Header.APP_VERSION)
                .build()
            )
        }

        when ("release") {
            "debug" -> {
                val loggingInterceptor = HttpLoggingInterceptor()
                // BODY logs headers and the full request and response bodies.
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                okHttpClient.addNetworkInterceptor(loggingInterceptor)
                okHttpClient.addNetworkInterceptor(StethoInterceptor())
            }
            "qa" -> {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
                okHttpClient.addNetworkInterceptor(loggingInterceptor)
                okHttpClient.addNetworkInterceptor(StethoInterceptor())
            }
        }

        // The factory applies only to List types, so null elements in JSON arrays are dropped, and
        // each type adapter handles one model type.
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(SkipNullableListItemsFactory())
            .registerTypeAdapter(Notification::class.java, NotificationDeserializer())
            .registerTypeAdapter(TransactionInfo::class.java, TransactionInfoDeserializer())
            .registerTypeAdapter(TransactionInfo.State::class.java, TransactionInfoStateDeserializer())
            .registerTypeAdapter(NotificationType::class.java, NotificationTypeDeserializer())
            .registerTypeAdapter(Currency::class.java, CurrencyDeserializer())
            .create()

        // With validateEagerly(false), service annotations are checked on the first call of each
        // method, not in create. The RxJava adapter lets service methods return RxJava types.
        retrofit = Retrofit.Builder()
            .baseUrl(NetworkConst.BASE_URL)
            .client(okHttpClient.build())
            .validateEagerly(false)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }

    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)
    }
}
