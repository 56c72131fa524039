/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client.http.android;

import android.util.Log;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

/**
 * Writes the client's log to logcat under the given tag.
 */
public class LogCatLogger implements Logger {
    private final String mTag;

    public LogCatLogger(String tag) {
        mTag = tag;
    }

    @Override
    public void log(String message, LogLevel level) {
        switch (level) {
            case Critical:
                Log.e(mTag, message);
                break;
            case Information:
                Log.i(mTag, message);
                break;
            default:
                Log.v(mTag, message);
                break;
        }
    }
}
