// Stand-in for the Firebase Cloud Messaging topic client: keeps the set of topics this install is subscribed to.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /**
     * Only records the topic in local preferences, with no server call and no topic-name check,
     * unlike Firebase, which rejects malformed names.
     */
    private synchronized Task<Void> changeTopic(String topic, boolean subscribe) {
        SharedPreferences prefs;
        try {
            prefs = FirebaseApp.getInstance().getPreferences();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}
