/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
    String getOSName();
}
