/*
 * Joins the manager's chat on a background thread by calling the hub's JoinChat method with its
 * chatId, and blocks until the server answers. The outcome is only logged: failures come through
 * the error callback and the caught exceptions, success through done. Nothing is returned to the
 * caller.
 */
package biz.cylevik.gifteka.data.network

import android.os.AsyncTask
import android.util.Log
import microsoft.aspnet.signalr.client.Action
import microsoft.aspnet.signalr.client.ErrorCallback
import java.util.concurrent.ExecutionException

class ConnectTask: AsyncTask<ChatSignalRManager, Void, Void>() {
    override fun doInBackground(vararg p0: ChatSignalRManager?): Void? {
        try {
            // Only the first manager passed to execute is used.
            val signalRService = p0[0]!!
            val joining = signalRService.hubProxy.invoke("JoinChat", signalRService.chatId).onError(object : ErrorCallback {
                override fun onError(error: Throwable?) {
                    Log.e(ChatSignalRManager.TAG, "chat joined error!!!", error)
                }
            }).done(object : Action<Void> {
                override fun run(p0: Void?) {
                    Log.d(ChatSignalRManager.TAG, "chat joined")
                }
            })
            joining.get()
        } catch (e: InterruptedException) {
            Log.e(ChatSignalRManager.TAG, e.message, e)
        } catch (e: ExecutionException) {
            Log.e(ChatSignalRManager.TAG, e.message, e)
        }
        return null;
    }
}
