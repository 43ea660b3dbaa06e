// Stand-in for the Firebase instance id client: gives this install's push token, made once and kept.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs;
        try {
            prefs = FirebaseApp.getInstance().getPreferences();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is made here from two random UUIDs and the task is already complete,
            // unlike Firebase, whose token comes from its servers.
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
