/*
 * Receives the result of a feed count request. A NotificationCount is posted to MainApp.bus, where
 * BellToolbarFragment picks it up. Errors are only logged under FeedCounter's tag, and errors that
 * are not ApiException are replaced by an ApiException built with -1 and a generic message.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import com.gifteka.R
import rx.SingleSubscriber

class FeedCountSubscriber : SingleSubscriber<NotificationCount>() {

    override fun onSuccess(value: NotificationCount) {
        MainApp.bus.post(value)
    }

    override fun onError(error: Throwable) {
        if (error is ApiException) {
            Log.e(FeedCounter.TAG, error.originalMessage, error)
        } else {
            Log.d("Network", error.message, error)
            val apiEx = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
            Log.e(FeedCounter.TAG, apiEx.originalMessage, apiEx)
        }
    }
}
