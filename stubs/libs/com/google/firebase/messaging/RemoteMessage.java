// Stand-in for the Firebase Cloud Messaging message (not served here): built from an intent's
// extras. "from" is the sender, "gcm.notification.body" is the notification body, and every other
// string extra is a data field.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String KEY_FROM = "from";
    static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Other gcm. and google. keys stay in data here; Firebase leaves them out of
            // getData().
            if (value instanceof String && !key.equals(KEY_FROM) && !key.equals(KEY_NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        String body = bundle.getString(KEY_NOTIFICATION_BODY);
        notification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Null when the message carries no notification body.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
