/*
 * Base for a SignalR hub client: each subclass names a hub and gets a connection to BASE_URL with
 * a proxy for that hub. It receives connected, reconnected and closed events through the abstract
 * callbacks. connect starts a ConnectionTask, and disconnect cancels that task and stops the
 * connection.
 */
package biz.cylevik.gifteka.data.network

import android.util.Log
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection

abstract class SignalRManager(hubName: String) {
    companion object {
        val TAG = SignalRManager::class.java.simpleName
        private const val DEBUG_LOG_ENABLED = false

        /**
         * Runs during the class's static initialization, so the Android platform component is
         * loaded before any instance creates its HubConnection.
         */
        init {
            Platform.loadPlatformComponent(AndroidPlatformComponent())
        }
    }

    val connection = HubConnection(NetworkConst.BASE_URL)
    val hubProxy = connection.createHubProxy(hubName)
    /**
     * Holds the task started by the latest connect; disconnect clears it.
     */
    private var connectionTask: ConnectionTask? = null

    init {
        connection.stateChanged { oldState, newState ->
            Log.i(TAG, "State changed: ${oldState.name} -> ${newState.name}")
        }

        connection.connected {
            Log.d(TAG, "connection.connected")
            onConnected()
        }

        connection.closed {
            onClosed()
        }

        connection.reconnected {
            onReconnected()
        }
    }

    fun connect() {
        connectionTask = ConnectionTask()
        connectionTask!!.execute(this@SignalRManager)
    }

    fun disconnect() {
        if(connectionTask != null) {
            connectionTask!!.cancel(true)
        }

        connectionTask = null
        connection.disconnect()
    }

    abstract fun onConnected()
    abstract fun onReconnected()
    abstract fun onClosed()
}
