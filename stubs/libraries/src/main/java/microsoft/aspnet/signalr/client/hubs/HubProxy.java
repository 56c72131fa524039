/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * One hub of a connection: calls its methods and hands its events to the subscriptions.
 */
public class HubProxy {
    private final HubConnection mConnection;
    private final String mHubName;
    private final Map<String, Subscription> mSubscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        mConnection = connection;
        mHubName = hubName;
    }

    /**
     * Event names match without regard to case, as the hub's do.
     */
    public Subscription subscribe(String eventName) {
        String key = eventName.toLowerCase(Locale.US);
        Subscription subscription = mSubscriptions.get(key);
        if (subscription == null) {
            subscription = new Subscription();
            mSubscriptions.put(key, subscription);
        }
        return subscription;
    }

    /**
     * Calls a method of the hub; the future ends when the server has answered.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return mConnection.invoke(mHubName, method, args);
    }

    String getHubName() {
        return mHubName;
    }

    void onEvent(String eventName, JsonElement[] args) throws Exception {
        Subscription subscription = mSubscriptions.get(eventName.toLowerCase(Locale.US));
        if (subscription != null) {
            subscription.onReceived(args);
        }
    }
}
