/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase isn't served
 * here): issues a random device token once and keeps it until it is deleted.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        // Never null here; Firebase can return null.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void deleteToken(String senderId, String scope) {
        mToken = null;
    }

    public synchronized void deleteInstanceId() {
        mToken = null;
    }
}
