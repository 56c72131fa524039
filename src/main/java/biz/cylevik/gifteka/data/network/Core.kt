/*
 * Adapts API Singles: networkTransformer unwraps a BaseResponse into its result or an error, and
 * subscribeApi makes sure the error handler always receives an ApiException.
 */
package biz.cylevik.gifteka.data.network

import android.util.Log
import biz.cylevik.gifteka.MainApp
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.Subscription

/**
 * A server error ends the chain with Single.error carrying that ApiException; otherwise result is
 * emitted.
 */
private val transformer: Single.Transformer<BaseResponse<Any>, Any> = Single.Transformer { s: Single<out BaseResponse<Any>> ->
    s.flatMap { response ->
        if (response.error != null) Single.error<Any>(response.error)
        else Single.just(response.result)
    }
}

fun <T> networkTransformer(): Single.Transformer<BaseResponse<T>, T> {
    // One shared instance serves every T; the cast only changes the static types.
    return transformer as Single.Transformer<BaseResponse<T>, T>
}

fun <T> Single<T>.subscribeApi(onSuccess: (item: T) -> Unit, onError: (error: ApiException) -> Unit): Subscription {
    return subscribe(object : SingleSubscriber<T>() {
        override fun onSuccess(item: T) {
            onSuccess.invoke(item)
        }

        override fun onError(error: Throwable) {
            if (error is ApiException) {
                onError.invoke(error)
            } else {
                Log.d("Network", error.message, error)
                val message = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                onError.invoke(ApiException(code = ApiException.RUNTIME_ERROR, originalMessage = message))
            }
        }
    })
}
