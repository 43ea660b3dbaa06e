// Stand-in for the Firebase Cloud Messaging message: its notification part (title, body) and its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(Notification notification, Map<String, String> data) {
        this.notification = notification;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
    }

    /** Null for a message with data only. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
