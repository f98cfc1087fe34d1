/*
 * Outcome of an app server call: the params used plus an optional exception, where a null
 * exception means success. The static factories are the public way to build one. Subclasses such
 * as BadgesInfoCallResult reuse the protected constructor and can tighten isSuccess.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

public class CallResult {
    private final FcmActionParams mParams;
    private final Exception mError;

    public static CallResult success(@NonNull FcmActionParams params) {
        return new CallResult(params, null);
    }

    public static CallResult error(@NonNull FcmActionParams params, @NonNull Exception error) {
        return new CallResult(params, error);
    }

    protected CallResult(FcmActionParams params, Exception error) {
        mParams = params;
        mError = error;
    }

    /**
     * Decided only by whether an error is present, so a success result never carries an error.
     */
    public boolean isSuccess() {
        return mError == null;
    }

    public Object getError() {
        return mError;
    }

    public FcmActionParams getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return "CallResult{" +
                "SUCCESS=" + isSuccess() +
                ", mParams=" + mParams +
                ", mError=" + mError +
                '}';
    }
}
