/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase isn't served here). The
 * default app exists and reads its options from the application's resources.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    private final FirebaseOptions mOptions;

    private FirebaseApp(FirebaseOptions options) {
        mOptions = options;
    }

    public static synchronized FirebaseApp getInstance() {
        // Made on first use; Firebase throws if never initialized.
        if (sInstance == null) {
            Context context = ActivityThread.currentApplication();
            int senderId = context.getResources()
                    .getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
            sInstance = new FirebaseApp(new FirebaseOptions(context.getString(senderId)));
        }
        return sInstance;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
