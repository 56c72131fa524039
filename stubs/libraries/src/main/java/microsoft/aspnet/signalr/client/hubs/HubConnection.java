/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client.hubs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * A connection to the hubs at {url}signalr/: connect, invoke, a long-poll loop that hands each
 * event to its hub's subscriptions, and disconnect. A poll that fails puts the connection in
 * Reconnecting until a poll succeeds again.
 */
public class HubConnection {
    private static final long RETRY_DELAY_MILLIS = 2000;

    private final String mUrl;
    private final Gson mGson = new Gson();
    private final Map<String, HubProxy> mHubs = new ConcurrentHashMap<>();
    private final Object mStateLock = new Object();
    private ConnectionState mState = ConnectionState.Disconnected;
    private ClientTransport mTransport;
    private String mConnectionId;
    private StateChangedCallback mOnStateChanged;
    private Runnable mOnConnected;
    private Runnable mOnClosed;
    private Runnable mOnReconnected;

    public HubConnection(String url) {
        mUrl = url.endsWith("/") ? url : url + "/";
    }

    public HubProxy createHubProxy(String hubName) {
        String key = hubName.toLowerCase(Locale.US);
        HubProxy proxy = mHubs.get(key);
        if (proxy == null) {
            proxy = new HubProxy(this, hubName);
            mHubs.put(key, proxy);
        }
        return proxy;
    }

    public ConnectionState getState() {
        synchronized (mStateLock) {
            return mState;
        }
    }

    public void stateChanged(StateChangedCallback handler) {
        mOnStateChanged = handler;
    }

    public void connected(Runnable handler) {
        mOnConnected = handler;
    }

    public void closed(Runnable handler) {
        mOnClosed = handler;
    }

    public void reconnected(Runnable handler) {
        mOnReconnected = handler;
    }

    /**
     * Connects on a thread of its own, which then runs the long-poll loop. The future ends once the
     * connection is open (after the connected handler has run) or has failed.
     */
    public SignalRFuture<Void> start(final ClientTransport transport) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        synchronized (mStateLock) {
            if (mState != ConnectionState.Disconnected) {
                future.setResult(null);
                return future;
            }
            mTransport = transport;
            setState(ConnectionState.Connecting);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String connectionId;
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("hub", firstHubName());
                    connectionId = transport.post(mUrl + "signalr/connect", body)
                            .getAsJsonObject().get("connectionId").getAsString();
                } catch (Exception e) {
                    disconnect();
                    future.triggerError(e);
                    return;
                }
                synchronized (mStateLock) {
                    if (mState != ConnectionState.Connecting) {
                        future.cancel();
                        return;
                    }
                    mConnectionId = connectionId;
                    setState(ConnectionState.Connected);
                }
                runHandler(mOnConnected);
                future.setResult(null);
                receive(transport, connectionId);
            }
        }, "SignalR-" + transport.getName());
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Ends the connection here and tells the server; the closed handler runs if it was open.
     */
    public void disconnect() {
        final String connectionId;
        final ClientTransport transport;
        synchronized (mStateLock) {
            if (mState == ConnectionState.Disconnected) {
                return;
            }
            connectionId = mConnectionId;
            transport = mTransport;
            mConnectionId = null;
            setState(ConnectionState.Disconnected);
        }
        if (connectionId != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonObject body = new JsonObject();
                    body.addProperty("connectionId", connectionId);
                    try {
                        transport.post(mUrl + "signalr/disconnect", body);
                    } catch (IOException ignored) {
                        // the server drops the connection on its own
                    }
                }
            }, "SignalR-disconnect");
            thread.setDaemon(true);
            thread.start();
        }
        runHandler(mOnClosed);
    }

    public void stop() {
        disconnect();
    }

    SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        final String connectionId;
        final ClientTransport transport;
        final ConnectionState state;
        synchronized (mStateLock) {
            connectionId = mConnectionId;
            transport = mTransport;
            state = mState;
        }
        if (state != ConnectionState.Connected || connectionId == null) {
            future.triggerError(new IllegalStateException(
                    "The operation is not allowed in the '" + state + "' state"));
            return future;
        }
        final JsonObject body = new JsonObject();
        body.addProperty("connectionId", connectionId);
        body.addProperty("hub", hubName);
        body.addProperty("method", method);
        JsonArray arguments = new JsonArray();
        if (args != null) {
            for (Object arg : args) {
                arguments.add(mGson.toJsonTree(arg));
            }
        }
        body.add("args", arguments);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject answer = transport.post(mUrl + "signalr/invoke", body).getAsJsonObject();
                    JsonElement error = answer.get("error");
                    if (error != null && !error.isJsonNull()) {
                        future.triggerError(new Exception(error.getAsString()));
                    } else {
                        future.setResult(null);
                    }
                } catch (Exception e) {
                    future.triggerError(e);
                }
            }
        }, "SignalR-invoke");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private void receive(ClientTransport transport, String connectionId) {
        String pollUrl;
        try {
            pollUrl = mUrl + "signalr/poll?connectionId=" + URLEncoder.encode(connectionId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        while (isCurrent(connectionId)) {
            JsonElement events;
            try {
                events = transport.get(pollUrl);
            } catch (IOException e) {
                synchronized (mStateLock) {
                    if (!connectionId.equals(mConnectionId)) {
                        return;
                    }
                    if (mState == ConnectionState.Connected) {
                        setState(ConnectionState.Reconnecting);
                    }
                }
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS);
                } catch (InterruptedException interrupted) {
                    return;
                }
                continue;
            }
            boolean reconnected = false;
            synchronized (mStateLock) {
                if (!connectionId.equals(mConnectionId)) {
                    return;
                }
                if (mState == ConnectionState.Reconnecting) {
                    setState(ConnectionState.Connected);
                    reconnected = true;
                }
            }
            if (reconnected) {
                runHandler(mOnReconnected);
            }
            if (events != null && events.isJsonArray()) {
                for (JsonElement event : events.getAsJsonArray()) {
                    onEvent(event.getAsJsonObject());
                }
            }
        }
    }

    private void onEvent(JsonObject event) {
        HubProxy proxy = mHubs.get(event.get("hub").getAsString().toLowerCase(Locale.US));
        if (proxy == null) {
            return;
        }
        JsonArray args = event.getAsJsonArray("args");
        JsonElement[] arguments = new JsonElement[args != null ? args.size() : 0];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = args.get(i);
        }
        try {
            proxy.onEvent(event.get("event").getAsString(), arguments);
        } catch (Exception e) {
            Log.e("SignalR", "Event handler failed", e);
        }
    }

    private boolean isCurrent(String connectionId) {
        synchronized (mStateLock) {
            return connectionId.equals(mConnectionId);
        }
    }

    private String firstHubName() {
        for (HubProxy proxy : mHubs.values()) {
            return proxy.getHubName();
        }
        throw new IllegalStateException("No hub proxy was created");
    }

    /**
     * Called with mStateLock held.
     */
    private void setState(ConnectionState newState) {
        ConnectionState oldState = mState;
        mState = newState;
        StateChangedCallback callback = mOnStateChanged;
        if (callback != null && oldState != newState) {
            callback.stateChanged(oldState, newState);
        }
    }

    private static void runHandler(Runnable handler) {
        if (handler != null) {
            handler.run();
        }
    }
}
