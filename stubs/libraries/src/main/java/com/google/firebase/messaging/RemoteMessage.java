/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
 * which no registry serves at a version for support library 28. It reads a message from the extras
 * of a com.google.firebase.MESSAGING_EVENT intent: "from", the data entries (every other string
 * extra whose key does not start with "google." or "gcm."), and the notification (gcm.n.* keys,
 * present when gcm.n.e is "1"; the older gcm.notification.* keys are read too).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle mBundle;
    private Map<String, String> mData;
    private Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        if (mData == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : mBundle.keySet()) {
                Object value = mBundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    data.put(key, (String) value);
                }
            }
            mData = Collections.unmodifiableMap(data);
        }
        return mData;
    }

    public Notification getNotification() {
        if (mNotification == null && ("1".equals(notificationField(mBundle, "e")))) {
            mNotification = new Notification(mBundle);
        }
        return mNotification;
    }

    private static boolean isReserved(String key) {
        return key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    private static String notificationField(Bundle bundle, String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    /**
     * Only the body is read, so the library's other notification fields, such as the title, are
     * not available here.
     */
    public static class Notification {
        private final String mBody;

        private Notification(Bundle bundle) {
            mBody = notificationField(bundle, "body");
        }

        public String getBody() {
            return mBody;
        }
    }
}
