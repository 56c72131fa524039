/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * Carries the requests of the hub protocol: a JSON body POSTed, or a GET, each answered with JSON.
 */
public interface ClientTransport {
    String getName();

    JsonElement post(String url, JsonElement body) throws IOException;

    JsonElement get(String url) throws IOException;
}
