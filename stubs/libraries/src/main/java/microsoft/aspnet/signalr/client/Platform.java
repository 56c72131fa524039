/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client;

import java.util.Locale;

/**
 * Holds the platform component that the connections use.
 */
public class Platform {
    private static PlatformComponent sPlatformComponent;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        sPlatformComponent = platformComponent;
    }

    /**
     * The User-Agent header sent with each request of the hub protocol.
     */
    public static String getUserAgent() {
        String osName = sPlatformComponent != null
                ? sPlatformComponent.getOSName()
                : System.getProperty("os.name").toLowerCase(Locale.US);
        return String.format("SignalR (lang=Java; os=%s; version=2.0)", osName);
    }
}
