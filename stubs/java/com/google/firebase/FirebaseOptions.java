/*
 * Stand-in for Firebase's com.google.firebase.FirebaseOptions: the sender id of the project.
 */
package com.google.firebase;

public class FirebaseOptions {
    private final String mGcmSenderId;

    FirebaseOptions(String gcmSenderId) {
        mGcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return mGcmSenderId;
    }
}
