/*
 * Starts a SignalRManager's connection off the main thread over long polling, and blocks the
 * worker until start completes. An interruption or a failed start is logged, not rethrown.
 */
package biz.cylevik.gifteka.data.network

import android.os.AsyncTask
import android.util.Log
import microsoft.aspnet.signalr.client.http.android.LogCatLogger
import microsoft.aspnet.signalr.client.transport.LongPollingTransport
import java.util.concurrent.ExecutionException

class ConnectionTask: AsyncTask<SignalRManager, Void, Void>() {
    override fun doInBackground(vararg p0: SignalRManager?): Void? {
        // Each run creates a new transport, which logs to Logcat under the manager's tag.
        val transport = LongPollingTransport(LogCatLogger(SignalRManager.TAG))
        try {
            p0[0]!!.connection.start(transport).get()
        } catch (e: InterruptedException) {
            Log.e(SignalRManager.TAG, e.message, e)
        } catch (e: ExecutionException) {
            Log.e(SignalRManager.TAG, e.message, e)
        }
        return null;
    }
}
