/*
 * Listens on the SignalR ChatHub for new and removed messages and forwards them to one optional
 * Callback. When onConnected is called, it starts ConnectTask, which calls JoinChat with the
 * current chatId, so chatId should be set before the connection opens. New messages arrive as JSON
 * strings that wrap a BaseResponse, and Gson unwraps them before they are delivered.
 */
package biz.cylevik.gifteka.data.network

import android.util.Log
import biz.cylevik.gifteka.data.network.services.MessageResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import microsoft.aspnet.signalr.client.Action

class ChatSignalRManager: SignalRManager("ChatHub") {
    companion object {
        private val DEBUG_LOG_ENABLED = false
        val TAG = ChatSignalRManager::class.java.simpleName
    }

    interface Callback {
        fun onMessageReceived(message: MessageResponse)
        fun onMessageRemoved(messageId: Long)
    }

    val gson = Gson()
    /**
     * Keeps the generic BaseResponse<MessageResponse> type, so Gson fills result with a
     * MessageResponse instead of a map.
     */
    val typeToken: Type = object: TypeToken<BaseResponse<MessageResponse>>(){}.type

    public var callback: Callback? = null
    public var chatId: Int? = 0

    init {
        hubProxy.subscribe("onNewMessage").addReceivedHandler(object: Action<Array<JsonElement>> {
            override fun run(p0: Array<JsonElement>?) {
                Log.i(TAG, "Message From Server: ")
                // Only the first argument is read, and a null result is skipped instead of being
                // passed on.
                val response = parseMessage(p0!![0]) ?: return
                callback?.onMessageReceived(response)
            }
        })

        hubProxy.subscribe("onRemoveMessage").addReceivedHandler(object: Action<Array<JsonElement>> {
            override fun run(p0: Array<JsonElement>?) {
                Log.i(TAG, "Message removed  event: id = ${p0!![0].asLong}")
                callback?.onMessageRemoved(p0[0].asLong)
            }
        })
    }

    override fun onConnected() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onConnected")
        connectToChat()
    }

    override fun onClosed() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onClosed")
    }

    override fun onReconnected() {
        if (DEBUG_LOG_ENABLED) Log.d(TAG, "onReconnected")
    }

    private fun parseMessage(p0: JsonElement?): MessageResponse? {
        // The payload is a JSON string holding JSON, so asString comes before a second parse.
        val baseResponse: BaseResponse<MessageResponse> = gson.fromJson(p0!!.asString, typeToken)
        return baseResponse.result
    }

    private fun connectToChat() {
        ConnectTask().execute(this)
    }
}
