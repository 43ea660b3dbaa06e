// Stand-in for the Firebase app entry point: keeps the application context the push client stand-in stores its state in.
package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (FirebaseApp.class) {
            if (instance == null || instance.context != app) {
                instance = new FirebaseApp(app);
            }
            return instance;
        }
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** Where the token and the topics of this install are kept. */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("firebase_client", Context.MODE_PRIVATE);
    }
}
