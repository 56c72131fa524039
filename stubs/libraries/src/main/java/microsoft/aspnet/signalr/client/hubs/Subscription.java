/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.Action;

/**
 * The handlers of one hub event; each gets the event's arguments.
 */
public class Subscription {
    private final List<Action<JsonElement[]>> mReceived = new CopyOnWriteArrayList<>();

    public void addReceivedHandler(Action<JsonElement[]> received) {
        mReceived.add(received);
    }

    void onReceived(JsonElement[] args) throws Exception {
        for (Action<JsonElement[]> handler : mReceived) {
            handler.run(args);
        }
    }
}
